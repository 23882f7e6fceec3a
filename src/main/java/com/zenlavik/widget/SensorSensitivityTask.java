/*
 * Sends the chosen sensor_sensitivity option to the camera on a worker thread, then restores live
 * view and reports the result in the dialog.
 */
package com.zenlavik.widget;

import com.zenlavik.LiveFragment;
import com.zenlavik.SideMenuFragment;
import com.zenlavik.camera.CameraController;
import com.zenlavik.eeyelog.R;

class SensorSensitivityTask implements Runnable {
    final SensorSensitivityListener owner;

    SensorSensitivityTask(SensorSensitivityListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LiveFragment.reloadLive();
        // The value is options[selectedIndex]. A reply whose error equals Integer 0 shows success
        // and refreshes the side menu; any other value shows the failure message.
        if (CameraController.setParam("sensor_sensitivity", owner.settings.options[owner.settings.selectedIndex]).get("error").equals(0)) {
            LiveFragment.refreshLive();
            SideMenuFragment.refreshMenu(true);
            owner.settings.showMessage(owner.settings.context.getString(R.string.msg_setting_success));
        } else {
            LiveFragment.refreshLive();
            owner.settings.showMessage(owner.settings.context.getString(R.string.msg_setting_fail));
        }
    }
}
