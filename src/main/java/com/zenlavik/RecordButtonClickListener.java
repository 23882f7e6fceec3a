package com.zenlavik;

import android.view.View;

import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;

class RecordButtonClickListener implements View.OnClickListener {
    final LiveFragment fragment;

    RecordButtonClickListener(LiveFragment liveFragment) {
        this.fragment = liveFragment;
    }

    @Override
    public void onClick(View view) {
        if (CameraStatus.isAvailable(false)) {
            // A click right after a burst press only consumes the skipNextClick flag set by
            // ShutterTouchListener and starts nothing.
            if (this.fragment.skipNextClick) {
                this.fragment.skipNextClick = false;
            } else if (CameraStatus.isFreeForCapture(true)) {
                new Thread(new RecordToggleTask(this)).start();
            }
        } else {
            this.fragment.showToast(this.fragment.activity.getString(R.string.msg_camera_no_connect));
        }
    }
}
