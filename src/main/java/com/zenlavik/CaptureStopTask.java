package com.zenlavik;

import com.zenlavik.camera.CameraController;

final class CaptureStopTask implements Runnable {
    CaptureStopTask() {
    }

    @Override
    public void run() {
        LiveFragment fragment = (LiveFragment) MainActivity.instance.getSupportFragmentManager().findFragmentByTag("LiveFragment");
        if (fragment != null && fragment.burstRunning) {
            // burstRunning is cleared first, so a repeat run does nothing. Message 3 plays the
            // stop sound.
            fragment.burstRunning = false;
            CameraController.stopContinuousCapture();
            fragment.uiHandler.sendEmptyMessage(3);
            LiveFragment.refreshLive();
        }
    }
}
