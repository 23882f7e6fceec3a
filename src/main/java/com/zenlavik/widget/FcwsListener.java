/*
 * On selection, starts FcwsTask on a new thread if CameraStatus.isNothingRunning(true) is true;
 * the which argument is not used.
 */
package com.zenlavik.widget;

import com.zenlavik.camera.CameraStatus;

class FcwsListener implements OnSelectListener {
    final SettingDialog settings;

    FcwsListener(SettingDialog settings) {
        this.settings = settings;
    }

    @Override
    public void onSelect(PickerDialog dialog, int which) {
        if (CameraStatus.isNothingRunning(true)) new Thread(new FcwsTask(this)).start();
    }
}
