/*
 * Ends a recording from the live screen. It finds LiveFragment by its tag through
 * MainActivity.instance's fragment manager. It then calls, in this order, LiveFragment.reloadLive,
 * CameraController.stopRecording, the fragment's uiHandler with message 3, and
 * LiveFragment.refreshLive.
 */
package com.zenlavik;

import com.zenlavik.camera.CameraController;
import com.zenlavik.camera.CameraSettings;

/**
 * Follows the camera's end of a recording, only if the live fragment exists and the cached
 * status is still "record". Message 3 plays the stop sound.
 */
final class RecordCompleteTask implements Runnable {
    RecordCompleteTask() {
    }

    @Override
    public void run() {
        LiveFragment fragment = (LiveFragment) MainActivity.instance.getSupportFragmentManager().findFragmentByTag("LiveFragment");
        // A null status counts as unknown and also skips the stop.
        if (fragment != null && CameraSettings.status != null && CameraSettings.status.equals("record")) {
            LiveFragment.reloadLive();
            CameraController.stopRecording();
            fragment.uiHandler.sendEmptyMessage(3);
            LiveFragment.refreshLive();
        }
    }
}
