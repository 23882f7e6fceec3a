package com.zenlavik;

import com.zenlavik.camera.CameraController;
import com.zenlavik.eeyelog.R;

class ShutterCaptureTask implements Runnable {
    final ShutterTouchListener owner;

    ShutterCaptureTask(ShutterTouchListener listener) {
        this.owner = listener;
    }

    @Override
    public void run() {
        LiveFragment.reloadLive();
        Object error = CameraController.takePhoto().get("error");
        if (error.equals(0)) {
            // burstRunning tells the release handler that a burst is running and must be stopped.
            this.owner.fragment.burstRunning = true;
        } else if (error.equals(-9)) {
            // Out of space (-9) ends like any other error, so the camera is ready again even while
            // the shutter is still held.
            this.owner.fragment.burstRunning = false;
            LiveFragment.refreshLive();
            this.owner.fragment.showToast(this.owner.fragment.activity.getString(R.string.msg_no_more_space));
            return;
        } else {
            this.owner.fragment.burstRunning = false;
            LiveFragment.refreshLive();
            this.owner.fragment.showToast(this.owner.fragment.activity.getString(R.string.msg_known_error));
            return;
        }
        // The shutter was released before the capture started: stop it right away
        if (!this.owner.fragment.ctrlImage.isPressed()) {
            // Cleared here so the release handler does not send a second stop.
            this.owner.fragment.burstRunning = false;
            if (!CameraController.stopContinuousCapture().get("error").equals(0)) {
                this.owner.fragment.showToast(this.owner.fragment.activity.getString(R.string.msg_known_error));
            }
            LiveFragment.refreshLive();
        }
    }
}
