/*
 * Handles the play button of a video page. With a session open, a click toggles between pause and
 * resume on fnVideoView. Otherwise it opens a session: the thumbnail is swapped for the player
 * view, player and touch listeners are attached, and StartPlayRunnable is posted 500 ms later to
 * choose the source. A null file means there is no local copy, so the source is a camera stream.
 */
package com.zenlavik;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.zenlavik.media.MediaFile;
import com.zenlavik.eeyelog.R;

import java.io.File;

class PlayClickListener implements View.OnClickListener {
    final PlaybackViews holder;
    final MediaPagerAdapter owner;
    final File file;
    /**
     * instantiateItem passes the page's counterpart into this field and the page's own item into
     * counterpart, so the names are swapped relative to the page.
     */
    final MediaFile mediaFile;
    final MediaFile counterpart;

    PlayClickListener(MediaPagerAdapter paramMediaPagerAdapter, PlaybackViews paramPlaybackViews ,
                      File file, MediaFile mediaFile, MediaFile counterpart) {
        this.owner = paramMediaPagerAdapter;
        this.holder = paramPlaybackViews;
        this.file = file;
        this.counterpart = counterpart;
        this.mediaFile = mediaFile;
    }

    @Override
    public void onClick(View paramView) {
        if (this.holder.sessionOpen) {
            if (this.holder.fnVideoView.isPlaying()) {
                this.holder.fnVideoView.pause();
                this.holder.playButton.setImageResource(android.R.drawable.ic_media_play);
                // Removing the pending hide keeps the controls on screen while paused.
                this.holder.handler.removeMessages(0);
            } else {
                // host.cancelLoading runs before every resume or start. PlayerListener calls
                // host.startLoading when a session ends.
                this.owner.host.cancelLoading();
                this.holder.fnVideoView.play();
                this.holder.playButton.setImageResource(android.R.drawable.ic_media_pause);
                // The busy layout fades in and stays until PlayerListener.onStarted fades it out.
                this.holder.controlsLayout.setVisibility(View.VISIBLE);
                this.holder.controlsLayout.startAnimation(AnimationUtils.loadAnimation(this.owner.host.activity,
                        R.anim.alpha_in));
            }
        } else {
            this.owner.host.cancelLoading();
            this.holder.playButton.setImageResource(android.R.drawable.ic_media_pause);
            // The play button is hidden while starting. onStarted sends message 1, which shows it
            // again with the pause icon.
            this.holder.playButton.setVisibility(View.GONE);
            this.holder.controlsLayout.setVisibility(View.VISIBLE);
            this.holder.controlsLayout.startAnimation(AnimationUtils.loadAnimation(this.owner.host.activity,
                    R.anim.alpha_in));
            // The thumbnail and mode label are hidden here. onCompleted, onStopped and onError
            // restore them.
            this.holder.fullscreenButton.setVisibility(View.GONE);
            this.holder.positionText.setVisibility(View.GONE);
            this.holder.fnVideoView.setVisibility(View.VISIBLE);
            this.holder.fnVideoView.setOnFNVideoViewListener(new PlayerListener(this));
            this.holder.fnVideoView.setOnTouchListener(new PlayerTouchListener(this));
            // Setting sessionOpen before posting is needed, because StartPlayRunnable only starts if it
            // is still true 500 ms later.
            this.holder.sessionOpen = true;
            this.holder.handler.postDelayed(new StartPlayRunnable(this), 500L);
        }
    }
}
