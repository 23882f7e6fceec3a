package com.zenlavik;

import com.zenlavik.camera.CameraController;
import com.zenlavik.camera.CameraSettings;

/**
 * Stops recording only if the live fragment exists and the camera reports "record". Message 3
 * plays the stop sound.
 */
final class RecordStopper implements Runnable {
    RecordStopper() {
    }

    @Override
    public void run() {
        LiveFragment fragment = (LiveFragment) MainActivity.instance.getSupportFragmentManager().findFragmentByTag("LiveFragment");
        if (fragment != null && CameraSettings.status != null && CameraSettings.status.equals("record")) {
            LiveFragment.reloadLive();
            CameraController.stopRecording();
            fragment.uiHandler.sendEmptyMessage(3);
            LiveFragment.refreshLive();
        }
    }
}
