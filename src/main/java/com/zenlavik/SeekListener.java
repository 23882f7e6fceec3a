/*
 * Seek bar listener for a video page. Only changes made by the user seek. Progress is in whole
 * seconds, so 75 becomes a seek to 75000 ms, and the 5000 ms hide timer restarts so the controls
 * stay while dragging.
 */
package com.zenlavik;

import android.widget.SeekBar;

class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final PlaybackViews holder;
    final MediaPagerAdapter owner;

    SeekListener(MediaPagerAdapter owner, PlaybackViews holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
        // The fromUser flag is false for the setProgress calls in PlayerListener.onProgress, so
        // playback updates never cause a seek.
        if (paramBoolean) {
            long l = paramInt * 1000;
            this.holder.fnVideoView.seekTo(l);
            this.holder.timeText.setText(this.owner.host.formatMillis(l));
            this.holder.handler.removeMessages(0);
            this.holder.handler.sendEmptyMessageDelayed(0, 5000L);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar paramSeekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar paramSeekBar) {
    }
}
