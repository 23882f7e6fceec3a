/*
 * Runnable that uses CameraStatus checks to decide whether a LiveFragment should start live
 * playback. If so, it shows the progress bar and runs PlayUrlTask on a new thread. When the camera
 * is reachable but recording, capturing or in high speed, it hides the busy overlay instead. When
 * the camera is unreachable, it stops and clears the video view.
 */
package com.zenlavik;

import android.view.View;

import com.zenlavik.camera.CameraStatus;

/**
 * Starts live playback on a worker thread when the camera can stream. force skips the
 * stream-available and already-playing checks, but never the timelapse or busy checks.
 */
class LiveStreamStarter implements Runnable {
    final LiveFragment fragment;
    final boolean force;

    LiveStreamStarter(LiveFragment liveFragment, boolean forceStart) {
        this.fragment = liveFragment;
        this.force = forceStart;
    }

    @Override
    public void run() {
        if (this.fragment.isAdded()) {
            if (CameraStatus.isAvailable(false)) {
                // Without force and with the camera not free, nothing happens at all: no playback
                // starts and the overlay is left as it is.
                if (this.force || CameraStatus.isCameraFree(false, false)) {
                    if ((this.force || !this.fragment.videoView.isPlaying()) && !CameraStatus.isVideoRecording(false) && !CameraStatus.isCaptureMode(false) && !CameraStatus.isHighSpeed()) {
                        if (this.fragment.progressBar.getVisibility() != View.VISIBLE) {
                            this.fragment.progressBar.setVisibility(View.VISIBLE);
                        }
                        // PlayUrlTask receives this starter, which gives it both the fragment and
                        // the force flag.
                        new Thread(new PlayUrlTask(this)).start();
                    } else {
                        // Playback is not started here, but the busy overlay is still hidden with
                        // a fade.
                        this.fragment.showBusyOverlay(false, true);
                    }
                }
            } else {
                // When disconnected, stop and clear the view so no stale frame stays on screen.
                this.fragment.videoView.stop();
                this.fragment.videoView.clearDraw();
                this.fragment.showBusyOverlay(false, true);
            }
        }
    }
}
