/*
 * Runs on the UI thread after CheckTask: on success it moves on to finalizing the camera, on
 * failure it shows the disconnect state, but only while the dialog is still shown.
 */
package com.zenlavik;

import com.zenlavik.camera.CameraController;

class CheckUiTask implements Runnable
{
    final CheckTask parent;
    final boolean connected;

    CheckUiTask(CheckTask parent, boolean connected) {
        this.parent = parent;
        this.connected = connected;
    }

    @Override
    public void run() {
        if ( parent.dialog.isDialogShown() ) {
            if ( connected )
                parent.activity.startCameraFinalize( parent.dialog, parent.ssid );
            else
                parent.activity.showDisconnect( parent.dialog, parent.ssid );
        } else {
            // The dialog closed meanwhile, so the camera is shut down unless a progress dialog is
            // still showing.
            if ( parent.activity.progressDialog == null || !parent.activity.progressDialog.isDialogShown() )
                CameraController.shutdown( false );
        }
    }
}
