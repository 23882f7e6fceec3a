/*
 * Worker started when the shutter is released during a burst. It asks the camera to stop
 * continuous capture, shows the generic error toast if that fails, and refreshes the live view
 * either way.
 */
package com.zenlavik;

import com.zenlavik.camera.CameraController;
import com.zenlavik.eeyelog.R;

class ShutterReleaseTask implements Runnable {
    final ShutterTouchListener owner;

    ShutterReleaseTask(ShutterTouchListener listener) {
        this.owner = listener;
    }

    @Override
    public void run() {
        if (!CameraController.stopContinuousCapture().get("error").equals(0)) {
            this.owner.fragment.showToast(this.owner.fragment.activity.getString(R.string.msg_known_error));
        }
        LiveFragment.refreshLive();
    }
}
