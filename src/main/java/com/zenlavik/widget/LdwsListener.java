/*
 * On selection, starts LdwsTask on a new thread if CameraStatus.isNothingRunning(true) is true;
 * which is ignored.
 */
package com.zenlavik.widget;

import com.zenlavik.camera.CameraStatus;

class LdwsListener implements OnSelectListener {
    final SettingDialog settings;

    LdwsListener(SettingDialog settings) {
        this.settings = settings;
    }

    @Override
    public void onSelect(PickerDialog dialog, int which) {
        if (CameraStatus.isNothingRunning(true)) new Thread(new LdwsTask(this)).start();
    }
}
