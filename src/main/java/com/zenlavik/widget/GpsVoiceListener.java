/*
 * On selection, runs GpsVoiceTask on a new thread if CameraStatus.isNothingRunning(true) holds;
 * nothing happens otherwise.
 */
package com.zenlavik.widget;

import com.zenlavik.camera.CameraStatus;

class GpsVoiceListener implements OnSelectListener {
    final SettingDialog settings;

    GpsVoiceListener(SettingDialog settings) {
        this.settings = settings;
    }

    @Override
    public void onSelect(PickerDialog dialog, int which) {
        if (CameraStatus.isNothingRunning(true)) new Thread(new GpsVoiceTask(this)).start();
    }
}
