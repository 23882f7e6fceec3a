/*
 * Receives playback events from the live video view. On start it hides the progress bar and busy
 * overlay and clears retryCount. On error it schedules a stream retry half a second later and
 * gives up with a toast after three. RetryTimerTask increments retryCount after each retry, so the
 * two share that counter.
 */
package com.zenlavik;

import android.view.View;

import com.zenlavik.eeyelog.R;
import com.zenlavik.video.FNVideoView;
import com.zenlavik.video.VideoViewListener;

import java.util.Timer;

class LiveVideoListener implements VideoViewListener {
    final LiveFragment fragment;

    LiveVideoListener(LiveFragment liveFragment) {
        this.fragment = liveFragment;
    }

    @Override
    public void onStarted(FNVideoView fnVideoView) {
        if (this.fragment.progressBar.getVisibility() != View.INVISIBLE) {
            this.fragment.progressBar.setVisibility(View.INVISIBLE);
        }
        this.fragment.showBusyOverlay(false, true);
        this.fragment.retryCount = 0;
    }

    @Override
    public void onCompleted(FNVideoView fnVideoView) {
    }

    @Override
    public void onProgress(FNVideoView fnVideoView, long j, long j2) {
    }

    @Override
    public void onPaused(FNVideoView fnVideoView) {
    }

    @Override
    public void onError(FNVideoView fnVideoView) {
        // Retry up to three times before reporting the error
        if (this.fragment.retryCount < 3) {
            // Each error creates a new Timer that runs RetryTimerTask after 500 ms. With counts 0,
            // 1 and 2 that is three retries, and the fourth error reaches the toast.
            new Timer().schedule(new RetryTimerTask(this), 500L);
            return;
        }
        // Reset so a later series of errors gets fresh retries.
        this.fragment.retryCount = 0;
        this.fragment.showToast(this.fragment.activity.getString(R.string.msg_known_error));
    }

    @Override
    public void onStopped(FNVideoView fnVideoView) {
    }
}
