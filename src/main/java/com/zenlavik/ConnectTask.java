/*
 * Background step of a connect: if the camera reports itself available it is disconnected first,
 * and the outcome goes to ConnectUiTask on the UI thread.
 */
package com.zenlavik;

import com.zenlavik.camera.CameraController;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.widget.PickerDialog;

class ConnectTask implements Runnable
{
    final MainActivity activity;
    final boolean switchWifi;
    final PickerDialog dialog;
    final String ssid;

    ConnectTask(MainActivity activity, boolean switchWifi, PickerDialog dialog, String ssid) {
        this.activity = activity;
        this.switchWifi = switchWifi;
        this.dialog = dialog;
        this.ssid = ssid;
    }

    @Override
    public void run() {
        boolean ready = false;
        // ready stays false when the camera is not available, so no disconnect is attempted.
        if ( CameraStatus.isAvailable( false ) ) {
            CameraController.disconnect();
            ready = true;
        }
        activity.runOnUiThread( new ConnectUiTask( this, ready ) );
    }
}
