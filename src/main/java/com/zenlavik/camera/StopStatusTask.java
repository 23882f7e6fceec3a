/*
 * Refetches the camera's status setting first, then refreshes the live view, so the view redraws
 * with the fetched status.
 */
package com.zenlavik.camera;

import com.zenlavik.LiveFragment;

class StopStatusTask implements Runnable {
    final CameraListener owner;

    StopStatusTask(CameraListener owner) {
        this.owner = owner;
    }

    public void run() {
        CameraController.fetchSetting("status");
        LiveFragment.refreshLive();
    }
}
