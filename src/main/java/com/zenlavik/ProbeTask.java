/*
 * Starts a camera session off the UI thread and passes whether it succeeded, with the dialog and
 * SSID, to ProbeUiTask on the UI thread.
 */
package com.zenlavik;

import com.zenlavik.camera.CameraController;
import com.zenlavik.widget.PickerDialog;

class ProbeTask implements Runnable
{
    final MainActivity activity;
    final PickerDialog dialog;
    final String ssid;

    ProbeTask(MainActivity activity, PickerDialog dialog, String ssid) {
        this.activity = activity;
        this.dialog = dialog;
        this.ssid = ssid;
    }

    @Override
    public void run() {
        boolean ready = CameraController.startSession();
        activity.runOnUiThread( new ProbeUiTask( this, ready ) );
    }
}
