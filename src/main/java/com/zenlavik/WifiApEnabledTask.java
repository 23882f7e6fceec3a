/*
 * Disconnects the camera off the UI thread after a hotspot state change, then updates screens
 * through WifiApEnabledUiTask.
 */
package com.zenlavik;

import com.zenlavik.camera.CameraController;

class WifiApEnabledTask implements Runnable
{
    final WifiStateReceiver receiver;

    WifiApEnabledTask(WifiStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        CameraController.disconnect();
        receiver.activity.runOnUiThread( new WifiApEnabledUiTask(this) );
    }
}
