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
        if (CameraStatus.isConnected(false)) {
            // Switches only when the mode is known, is not already video and checkModeSwitch
            // allows it; otherwise the tap is ignored.
            if (!(CameraSettings.currentMode == null || CameraSettings.currentMode.equals("video") || !CameraStatus.checkModeSwitch(true))) {
                new Thread(new SwitchToVideoTask(this)).start();
            }
        } else {
            this.fragment.showToast(this.fragment.activity.getString(R.string.msg_camera_no_connect));
        }
    }
}
