/*
 * Touch listener on a video page's thumbnail. It stores the down point in the host fields shared
 * with the other touch listeners, and on a short tap in landscape toggles the action bar. It
 * returns true for every event, which Android needs after ACTION_DOWN to keep delivering the rest
 * of the gesture.
 */
package com.zenlavik;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

class ThumbTouchListener implements View.OnTouchListener {
    final MediaPagerAdapter owner;

    ThumbTouchListener(MediaPagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View paramView, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.owner.host.lastTouchX = event.getRawX();
                this.owner.host.downTouchY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // A short tap in landscape toggles the action bar
                if (owner.host.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE
                        || Math.sqrt((this.owner.host.lastTouchX - event.getRawX()) *
                        (this.owner.host.lastTouchX - event.getRawX()) +
                        (this.owner.host.downTouchY - event.getRawY()) *
                                (this.owner.host.downTouchY - event.getRawY())) >= 50.0) {
                    break;
                }
                if (this.owner.host.actionBar.isBarShown()) {
                    this.owner.host.actionBar.hide();
                    return true;
                }
                this.owner.host.actionBar.show();
                break;
        }
        return true;
    }
}
