/*
 * UI-thread end of ScanTask: while the dialog is shown, success moves on to camera setup and
 * failure shows the disconnect state, both with the SSID last tried.
 */
package com.zenlavik;

import com.zenlavik.camera.CameraController;

class ScanResultUiTask implements Runnable
{
    final boolean connected;
    final ScanTask parent;
    final String ssid;

    ScanResultUiTask(ScanTask parent, boolean connected, String ssid) {
        this.parent = parent;
        this.connected = connected;
        this.ssid = ssid;
    }

    @Override
    public void run() {
        if ( parent.dialog.isDialogShown() ) {
            if ( connected )
                parent.activity.startCameraSetup( parent.dialog, ssid );
            else
                parent.activity.showDisconnect( parent.dialog, ssid );
        } else {
            // If the dialog was closed, the camera is shut down unless a progress dialog is still
            // showing.
            if ( parent.activity.progressDialog == null || !parent.activity.progressDialog.isDialogShown() )
                CameraController.shutdown( false );
        }
    }
}
