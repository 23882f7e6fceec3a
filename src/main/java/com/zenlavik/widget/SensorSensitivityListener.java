/*
 * Starts SensorSensitivityTask on a new thread when an option is confirmed, but only if
 * CameraStatus.isNothingRunning(true) returns true.
 */
package com.zenlavik.widget;

import com.zenlavik.camera.CameraStatus;

class SensorSensitivityListener implements OnSelectListener {
    final SettingDialog settings;

    SensorSensitivityListener(SettingDialog settings) {
        this.settings = settings;
    }

    @Override
    public void onSelect(PickerDialog dialog, int which) {
        if (CameraStatus.isNothingRunning(true)) new Thread(new SensorSensitivityTask(this)).start();
    }
}
