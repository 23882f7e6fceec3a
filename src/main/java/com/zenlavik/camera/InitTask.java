package com.zenlavik.camera;

class InitTask implements Runnable {
    final CameraListener owner;

    InitTask(CameraListener owner) {
        this.owner = owner;
    }

    /**
     * Sends the 1793 acknowledgement on its own thread instead of inside the listener callback.
     */
    public void run() {
        CameraController.api.sendAck();
    }
}
