package com.zenlavik;

import android.view.MotionEvent;
import android.view.View;

import com.zenlavik.camera.CameraSettings;
import com.zenlavik.camera.CameraStatus;

class ShutterTouchListener implements View.OnTouchListener {
    final LiveFragment fragment;

    ShutterTouchListener(LiveFragment liveFragment) {
        this.fragment = liveFragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Burst capture runs while the shutter is held down
                if (CameraSettings.mode != null && CameraSettings.mode.equals("photo") && CameraStatus.isBurstMode()) {
                    // skipNextClick makes RecordButtonClickListener ignore the click that follows this
                    // press. It is set even when the idle check fails.
                    this.fragment.skipNextClick = true;
                    if (CameraStatus.isFreeForCapture(true)) {
                        new Thread(new ShutterCaptureTask(this)).start();
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (this.fragment.burstRunning) {
                    this.fragment.burstRunning = false;
                    new Thread(new ShutterReleaseTask(this)).start();
                    break;
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own press and click handling
        // still run.
        return false;
    }
}
