/*
 * Asks the camera for its live stream URL and, if one is returned, plays it in the fragment's
 * video view, setting keepPlaying only for plain http URLs.
 */
package com.zenlavik;

import com.zenlavik.camera.CameraController;

class PlayUrlTask implements Runnable {
    final LiveStreamStarter owner;

    PlayUrlTask(LiveStreamStarter task) {
        this.owner = task;
    }

    @Override
    public void run() {
        Object param = CameraController.getStreamUrl().get("param");
        if (param != null) {
            this.owner.fragment.keepPlaying = param.toString().startsWith("http:");
            this.owner.fragment.videoView.play((String) param);
        }
    }
}
