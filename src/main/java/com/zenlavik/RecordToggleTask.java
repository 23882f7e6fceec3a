/*
 * Worker behind the record button. In video mode it stops or starts recording; in photo mode
 * without burst it stops a continuous capture or takes a photo. Each path calls reloadLive before
 * the camera request and refreshLive after it. The outcome is reported by posting a sound message
 * to uiHandler (2 start, 3 stop, 4 shutter) or by a toast. The shared CameraSettings.status string
 * decides between stopping and starting.
 */
package com.zenlavik;

import com.zenlavik.camera.CameraController;
import com.zenlavik.camera.CameraSettings;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;

class RecordToggleTask implements Runnable {
    final RecordButtonClickListener owner;

    RecordToggleTask(RecordButtonClickListener listener) {
        this.owner = listener;
    }

    @Override
    public void run() {
        if (CameraSettings.mode != null && CameraSettings.mode.equals("video")) {
            LiveFragment.reloadLive();
            // A null status is treated like "record", so the button sends a stop.
            if (CameraSettings.status == null || CameraSettings.status.equals("record")) {
                if (CameraController.stopRecording().get("error").equals(0)) {
                    this.owner.fragment.uiHandler.sendEmptyMessage(3);
                } else {
                    this.owner.fragment.showToast(this.owner.fragment.activity.getString(R.string.msg_known_error));
                }
            } else {
                Object error = CameraController.startRecording().get("error");
                if (error.equals(0)) {
                    this.owner.fragment.uiHandler.sendEmptyMessage(2);
                } else if (error.equals(-9)) {
                    this.owner.fragment.showToast(this.owner.fragment.activity.getString(R.string.msg_no_more_space));
                } else {
                    this.owner.fragment.showToast(this.owner.fragment.activity.getString(R.string.msg_known_error));
                }
            }
            LiveFragment.refreshLive();
        } else if (CameraSettings.mode != null && CameraSettings.mode.equals("photo") && !CameraStatus.isBurstMode()) {
            // Burst mode is excluded from this branch; ShutterTouchListener handles it through
            // press and release.
            LiveFragment.reloadLive();
            // A null status again counts as busy, so a continuous-capture stop is sent.
            if (CameraSettings.status == null || CameraSettings.status.equals("capture")) {
                if (CameraController.stopContinuousCapture().get("error").equals(0)) {
                    this.owner.fragment.uiHandler.sendEmptyMessage(3);
                } else {
                    this.owner.fragment.showToast(this.owner.fragment.activity.getString(R.string.msg_known_error));
                }
            } else {
                Object error = CameraController.takePhoto().get("error");
                if (error.equals(0)) {
                    // Burst mode is checked again after the photo: a single shot plays the shutter
                    // sound, otherwise the start sound plays.
                    if (!CameraStatus.isBurstMode()) {
                        this.owner.fragment.uiHandler.sendEmptyMessage(4);
                    } else {
                        this.owner.fragment.uiHandler.sendEmptyMessage(2);
                    }
                } else if (error.equals(-9)) {
                    this.owner.fragment.showToast(this.owner.fragment.activity.getString(R.string.msg_no_more_space));
                } else {
                    this.owner.fragment.showToast(this.owner.fragment.activity.getString(R.string.msg_known_error));
                }
            }
            LiveFragment.refreshLive();
        }
    }
}
