/*
 * On selection, starts WifiApplyTask on a new thread, which sends the SSID and password fields to
 * the camera, but only if nothing is running.
 */
package com.zenlavik.widget;

import com.zenlavik.camera.CameraStatus;

class WifiApplyListener implements OnSelectListener {
    final SettingDialog settings;

    WifiApplyListener(SettingDialog settings) {
        this.settings = settings;
    }

    @Override
    public void onSelect(PickerDialog dialog, int which) {
        if (CameraStatus.isNothingRunning(true)) new Thread(new WifiApplyTask(this)).start();
    }
}
