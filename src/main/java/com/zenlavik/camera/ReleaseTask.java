/*
 * Disconnects from the camera on a thread started by CameraListener.
 */
package com.zenlavik.camera;

class ReleaseTask implements Runnable {
    final CameraListener owner;

    ReleaseTask(CameraListener owner) {
        this.owner = owner;
    }

    public void run() {
        CameraController.disconnect();
    }
}
