/*
 * Handles touches on the player view during playback. It records the down point in the host fields
 * shared with the other touch listeners. On a short tap during an open session, it sends message 0
 * if the play button is visible and message 1 otherwise, so taps alternate between hiding and
 * showing the controls. It always returns true, so the player view consumes every gesture.
 */
package com.zenlavik;

import android.view.MotionEvent;
import android.view.View;

class PlayerTouchListener implements View.OnTouchListener{
    final PlayClickListener owner;

    PlayerTouchListener(PlayClickListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View paramView, MotionEvent event) {
        // getAction is not masked here, so pointer actions from a second finger match neither
        // case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.owner.owner.host.lastTouchX = event.getRawX();
                this.owner.owner.host.downTouchY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // A short tap while playing toggles the controls
                if ((Math.sqrt((this.owner.owner.host.lastTouchX - event.getRawX()) *
                        (this.owner.owner.host.lastTouchX - event.getRawX()) +
                        (this.owner.owner.host.downTouchY - event.getRawY()) *
                                (this.owner.owner.host.downTouchY - event.getRawY())) < 50.0D)
                        && (this.owner.holder.sessionOpen)) {
                    // A visible play button means the controls are up, so the tap hides them.
                    // Otherwise message 1 shows them and restarts the 5000 ms hide.
                    if (this.owner.holder.playButton.getVisibility() == View.VISIBLE) {
                        this.owner.holder.handler.sendEmptyMessage(0);
                        return true;
                    }
                    this.owner.holder.handler.sendEmptyMessage(1);
                }
                break;
        }
        return true;
    }
}
