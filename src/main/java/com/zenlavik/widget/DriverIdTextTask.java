/*
 * Reads the driver ID field of the owner's settings screen and sends that text to the camera as
 * "driverid". The result is reported through the same settings object's showMessage. Every outside
 * reference goes through owner.settings: the field, the context for the message strings, and the
 * message display.
 */
package com.zenlavik.widget;

import com.zenlavik.LiveFragment;
import com.zenlavik.SideMenuFragment;
import com.zenlavik.camera.CameraController;
import com.zenlavik.eeyelog.R;

/**
 * Sends the driver ID field text as "driverid" off the main thread, not an option from the list.
 */
class DriverIdTextTask implements Runnable {
    final DriverIdListener owner;

    DriverIdTextTask(DriverIdListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // reloadLive comes before the request, and refreshLive follows it on both branches, so the
        // two live view calls stay paired whatever the camera answers.
        LiveFragment.reloadLive();
        // Success means "error" equals Integer 0; only then is the side menu refreshed. Empty text
        // is sent as is.
        if (CameraController.setParam("driverid", owner.settings.driverIdEdit.getText().toString()).get("error").equals(0)) {
            LiveFragment.refreshLive();
            SideMenuFragment.refreshMenu(true);
            owner.settings.showMessage(owner.settings.context.getString(R.string.msg_setting_success));
        } else {
            LiveFragment.refreshLive();
            owner.settings.showMessage(owner.settings.context.getString(R.string.msg_setting_fail));
        }
    }
}
