/*
 * Sends the chosen auto_poweroff option to the camera on a worker thread, then restores live view
 * and reports the result through the settings dialog.
 */
package com.zenlavik.widget;

import com.zenlavik.LiveFragment;
import com.zenlavik.SideMenuFragment;
import com.zenlavik.camera.CameraController;
import com.zenlavik.eeyelog.R;

class AutoPoweroffTask implements Runnable {
    final AutoPoweroffListener owner;

    AutoPoweroffTask(AutoPoweroffListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LiveFragment.reloadLive();
        // The option is settings.options at settings.selectedIndex. Success means the reply's
        // error entry equals a boxed Integer 0, and only success also refreshes the side menu.
        if (CameraController.setParam("auto_poweroff", owner.settings.options[owner.settings.selectedIndex]).get("error").equals(0)) {
            LiveFragment.refreshLive();
            SideMenuFragment.refreshMenu(true);
            owner.settings.showMessage(owner.settings.context.getString(R.string.msg_setting_success));
        } else {
            LiveFragment.refreshLive();
            owner.settings.showMessage(owner.settings.context.getString(R.string.msg_setting_fail));
        }
    }
}
