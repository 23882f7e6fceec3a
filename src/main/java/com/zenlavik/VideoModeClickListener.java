package com.zenlavik;

import android.view.View;

import com.zenlavik.camera.CameraStatus;
import com.zenlavik.camera.CameraSettings;
import com.zenlavik.eeyelog.R;

class VideoModeClickListener implements View.OnClickListener {
    final LiveFragment fragment;

    VideoModeClickListener(LiveFragment liveFragment) {
        this.fragment = liveFragment;
    }

    @Override
    public void onClick(View view) {
        if (CameraStatus.isAvailable(false)) {
            // Switches only when the mode is known, is not already video and isNothingRunning
            // allows it; otherwise the tap is ignored.
            if (!(CameraSettings.mode == null || CameraSettings.mode.equals("video") || !CameraStatus.isNothingRunning(true))) {
                new Thread(new SwitchToVideoTask(this)).start();
            }
        } else {
            this.fragment.showToast(this.fragment.activity.getString(R.string.msg_camera_no_connect));
        }
    }
}
