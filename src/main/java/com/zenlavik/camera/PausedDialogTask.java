/*
 * Disconnects from the camera, then asks MainActivity to show the reconnect dialog with the reason
 * passed in by CameraListener, a paused title and an operated-by-user message.
 */
package com.zenlavik.camera;

import com.zenlavik.MainActivity;
import com.zenlavik.eeyelog.R;

class PausedDialogTask implements Runnable {
    final CameraListener owner;
    final String message;

    PausedDialogTask(CameraListener owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    public void run() {
        CameraController.disconnect();
        MainActivity.instance.showReconnectDialog(message, CameraController.context.getString(R.string.title_paused), CameraController.context.getString(R.string.msg_operated_by_user), false);
    }
}
