/*
 * Runs 500 ms after a play click and starts fnVideoView on the chosen source. It checks the cases
 * in order: a local file, a camera model "a12", a Novatek camera (which uses the "httpMode"
 * preference), and any other camera. Each case sets network caching and hardware acceleration
 * before calling play. In this class, owner.mediaFile holds the page's counterpart and
 * owner.counterpart holds the page's own item, as passed by instantiateItem.
 */
package com.zenlavik;

import android.content.SharedPreferences;
import android.net.Uri;

import com.zenlavik.camera.CameraController;
import com.zenlavik.camera.CameraSettings;
import com.zenlavik.camera.CameraStatus;

class StartPlayRunnable implements Runnable {
    final PlayClickListener owner;

    StartPlayRunnable(PlayClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // This is skipped if the session was closed during the 500 ms delay or host.isAdded() is
        // false.
        if ((this.owner.owner.host.isAdded()) && (this.owner.holder.sessionOpen)) {
            if (this.owner.file != null) {
                // Each setter is called only when the current value differs from the one this case
                // needs.
                if (this.owner.holder.fnVideoView.getNetworkCaching() != 500) {
                    this.owner.holder.fnVideoView.setNetworkCaching(500);
                }
                if (this.owner.holder.fnVideoView.getHardwareAcceleration() != -1) {
                    this.owner.holder.fnVideoView.setHardwareAcceleration(-1);
                }
                // Uri.fromFile turns the local path into a file URI string for the player.
                this.owner.holder.fnVideoView.play(Uri.fromFile(this.owner.file).toString());
            } else if ((CameraSettings.model != null) && (CameraSettings.model.toLowerCase().equals("a12"))) {
                if (this.owner.holder.fnVideoView.getNetworkCaching() != 500) {
                    this.owner.holder.fnVideoView.setNetworkCaching(500);
                }
                if (this.owner.holder.fnVideoView.getHardwareAcceleration() != 0) {
                    this.owner.holder.fnVideoView.setHardwareAcceleration(0);
                }
                // Every "AAB." in the URL path is replaced with "AB.", so a name ending "XAAB.MP4"
                // is requested as "XAB.MP4".
                this.owner.holder.fnVideoView.play("rtsp://" + CameraSettings.ip +
                        CameraController.getFileUrl(this.owner.mediaFile.path).replace("AAB.", "AB."));
            } else if (CameraStatus.isNovatek()) {
                SharedPreferences prefs = MyApplication.getPreferences();
                // The preference is read when the stream starts, so tapping the mode label affects
                // the next start, not the running stream.
                boolean httpMode = prefs.getBoolean("httpMode", false);
                if (this.owner.holder.fnVideoView.getNetworkCaching() != 1000) {
                    this.owner.holder.fnVideoView.setNetworkCaching(1000);
                }
                if (httpMode) {
                    if (this.owner.holder.fnVideoView.getHardwareAcceleration() != -1) {
                        this.owner.holder.fnVideoView.setHardwareAcceleration(-1);
                    }
                    this.owner.holder.fnVideoView.play("http://" + CameraSettings.ip
                            + CameraController.getFileUrl(this.owner.counterpart.path));
                } else {
                    if (this.owner.holder.fnVideoView.getHardwareAcceleration() != 0) {
                        this.owner.holder.fnVideoView.setHardwareAcceleration(0);
                    }
                    // Both Novatek URLs use the page's own item, with caching 1000, and differ
                    // only in scheme and acceleration.
                    this.owner.holder.fnVideoView.play("rtsp://" + CameraSettings.ip
                            + CameraController.getFileUrl(this.owner.counterpart.path));
                }
            } else {
                if (this.owner.holder.fnVideoView.getNetworkCaching() != 500) {
                    this.owner.holder.fnVideoView.setNetworkCaching(500);
                }
                if (this.owner.holder.fnVideoView.getHardwareAcceleration() != 0) {
                    this.owner.holder.fnVideoView.setHardwareAcceleration(0);
                }
                // Any other camera streams owner.mediaFile over RTSP with the same caching as a
                // local file.
                this.owner.holder.fnVideoView.play("rtsp://" + CameraSettings.ip
                        + CameraController.getFileUrl(this.owner.mediaFile.path));
            }
        }
    }
}
