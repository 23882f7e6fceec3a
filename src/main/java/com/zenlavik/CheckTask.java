/*
 * Loads all camera parameters off the UI thread, then hands the boolean result, with the same
 * dialog and SSID, to CheckUiTask on the UI thread.
 */
package com.zenlavik;

import com.zenlavik.camera.CameraController;
import com.zenlavik.widget.PickerDialog;

class CheckTask implements Runnable
{
    final MainActivity activity;
    final PickerDialog dialog;
    final String ssid;

    CheckTask(MainActivity activity, PickerDialog dialog, String ssid) {
        this.activity = activity;
        this.dialog = dialog;
        this.ssid = ssid;
    }

    @Override
    public void run() {
        boolean ready = CameraController.loadAllParams();
        activity.runOnUiThread( new CheckUiTask( this, ready ) );
    }
}
