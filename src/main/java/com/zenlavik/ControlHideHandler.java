/*
 * Shows and hides a video page's playback controls in response to two messages, and is installed
 * as the page's handler only when the page can play something. PlayClickListener, PlayerListener,
 * PlayerTouchListener and SeekListener send these messages. Message 1 shows the play button, sets
 * the overlay to match whether a session is open, and restores the action bar in landscape. While
 * a session is open, it also re-arms a single hide message 5000 ms later. Message 0 hides the
 * controls only during an open session, so a closed session keeps its play button on screen.
 */
package com.zenlavik;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Message 0 hides the playback controls and message 1 shows them. Every message is dropped unless
 * host.isAdded() is true.
 */
class ControlHideHandler extends Handler {
    /**
     * The page's views and flags. The handler reads sessionOpen and uses holder.handler, which is
     * this handler itself, to reschedule its own hide.
     */
    final PlaybackViews holder;
    final MediaPagerAdapter owner;

    ControlHideHandler(MediaPagerAdapter owner, PlaybackViews holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void handleMessage(Message paramMessage) {
        if (this.owner.host.isAdded()) {
            switch (paramMessage.what) {
                case 0:
                    // Hide the playback controls
                    if ((this.holder.sessionOpen) && (this.holder.playButton.getVisibility() != View.INVISIBLE)) {
                        this.holder.playButton.setVisibility(View.INVISIBLE);
                    }
                    if ((this.holder.sessionOpen) && (this.holder.overlayLayout.getVisibility() != View.INVISIBLE)) {
                        this.holder.overlayLayout.setVisibility(View.INVISIBLE);
                    }
                    // In landscape the action bar is hidden together with the controls, but only
                    // during an open session and only if it is currently shown.
                    if ((this.holder.sessionOpen) && (this.owner.host.getResources().getConfiguration().orientation ==
                            Configuration.ORIENTATION_LANDSCAPE) && (this.owner.host.actionBar.isBarShown())) {
                        this.owner.host.actionBar.hide();
                    }
                    return;

                case 1:
                    // Show the playback controls and schedule hiding them again
                    if (this.holder.playButton.getVisibility() != View.VISIBLE) {
                        this.holder.playButton.setVisibility(View.VISIBLE);
                    }
                    // The overlay with the seek bar and times is shown only during a session. With
                    // no session it is forced invisible, so only the play button appears.
                    if (this.holder.sessionOpen) {
                        if (this.holder.overlayLayout.getVisibility() != View.VISIBLE) {
                            this.holder.overlayLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (this.holder.overlayLayout.getVisibility() != View.INVISIBLE) {
                        this.holder.overlayLayout.setVisibility(View.INVISIBLE);
                    }

                    // Landscape is the only orientation in which this handler touches the action
                    // bar. Portrait leaves it as it is.
                    if ((this.owner.host.getResources().getConfiguration().orientation ==
                            Configuration.ORIENTATION_LANDSCAPE) && (!this.owner.host.actionBar.isBarShown())) {
                        this.owner.host.actionBar.show();
                    }

                    // Removing any pending hide first keeps at most one hide timer, so each show
                    // restarts the countdown. For example, shows at 0 s and 3 s give one hide at 8
                    // s, not at 5 s.
                    this.holder.handler.removeMessages(0);
                    // No hide is scheduled once the session is closed, so the controls shown here
                    // stay up.
                    if (this.holder.sessionOpen) {
                        this.holder.handler.sendEmptyMessageDelayed(0, 5000L);
                    }
                    return;

                default:
                    return;
            }

        }
    }
}
