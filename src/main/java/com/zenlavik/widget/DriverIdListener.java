/*
 * Starts a DriverIdTextTask on a new thread when an option is selected, but only if
 * CameraStatus.isNothingRunning(true) returns true.
 */
package com.zenlavik.widget;

import com.zenlavik.camera.CameraStatus;

class DriverIdListener implements OnSelectListener {
    final SettingDialog settings;

    DriverIdListener(SettingDialog settings) {
        this.settings = settings;
    }

    @Override
    public void onSelect(PickerDialog dialog, int which) {
        if (CameraStatus.isNothingRunning(true)) new Thread(new DriverIdTextTask(this)).start();
    }
}
