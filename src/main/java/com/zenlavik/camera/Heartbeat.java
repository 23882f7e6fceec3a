package com.zenlavik.camera;

// Polls the camera every 20 seconds until the thread is interrupted.
final class Heartbeat implements Runnable {
    /**
     * Polls every 20 s; the loop ends on interrupt or on any exception from sleep.
     */
    public void run() {
        while (!Thread.interrupted()) {
            CameraController.api.sendAck();
            try {
                Thread.sleep(20 * 1000);
            } catch (Exception e) {
                // When sleep is interrupted it clears the interrupt flag, so the loop has to break
                // here instead of re-checking.
                break;
            }
        }
        // Runs however the loop ended, so the shared reference never outlives the thread.
        CameraController.keepAliveThread = null;
    }
}
