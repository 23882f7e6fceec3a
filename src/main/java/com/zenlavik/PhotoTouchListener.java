/*
 * Handles touches on a photo page's zoomable image and decides when the ViewPager may change page.
 * It records the down point and the image's edge gaps in shared host fields. Paging is blocked
 * while the image is wider than the view, or while a second finger is down. A single-finger drag
 * re-enables paging once the image edge in the drag direction is already at the view border. A
 * short tap in landscape toggles the action bar. Every event is then passed to the image view so
 * it can zoom and pan.
 */
package com.zenlavik;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

class PhotoTouchListener implements View.OnTouchListener{
    final MediaPagerAdapter owner;
    final PlaybackViews holder;

    PhotoTouchListener(MediaPagerAdapter owner, PlaybackViews holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View pararm, MotionEvent event) {
        // Masking with 0xFF removes the pointer index, so ACTION_POINTER_DOWN matches whichever
        // finger is added.
        switch (event.getAction() & 0xFF) {
            case MotionEvent.ACTION_DOWN:
                this.owner.host.lastTouchX = event.getRawX();
                this.owner.host.downTouchY = event.getRawY();
                // lastTouchY receives the image's left offset, and downTouchX receives the gap
                // between the image's right edge and the view's width. A value of 0 means that
                // edge touches the view border.
                this.owner.host.lastTouchY = this.holder.thumbnailView.imageLeft;
                this.owner.host.downTouchX = (this.holder.thumbnailView.viewWidth - this.holder.thumbnailView.imageRight);
                // A zoomed image keeps horizontal drags from paging
                if (this.holder.thumbnailView.imageWidth > this.holder.thumbnailView.viewWidth) {
                    this.owner.host.viewPager.setCanSelect(false);
                }
                // pageIndex is 1 for a one-finger gesture, 2 after a second finger, and 0 after
                // release. Only 1 lets ACTION_MOVE re-enable paging.
                this.owner.host.pageIndex = 1;
                break;
            case MotionEvent.ACTION_UP:
                this.owner.host.viewPager.setCanSelect(true);
                this.owner.host.pageIndex = 0;
                // A tap means the finger moved less than 50 px in a straight line. A move of 30 by
                // 40 is exactly 50 and does not count, while 30 by 30, about 42.4, toggles the
                // bar.
                if ((this.owner.host.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) &&
                        (Math.sqrt((this.owner.host.lastTouchX - event.getRawX()) *
                                (this.owner.host.lastTouchX - event.getRawX()) +
                                (this.owner.host.downTouchY - event.getRawY()) *
                                        (this.owner.host.downTouchY - event.getRawY())) < 50.0D)) {
                    if (this.owner.host.actionBar.isBarShown()) {
                        this.owner.host.actionBar.hide();
                    } else {
                        this.owner.host.actionBar.show();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Once a second finger lands, paging stays blocked until ACTION_UP re-enables it.
                this.owner.host.viewPager.setCanSelect(false);
                this.owner.host.pageIndex = 2;
                break;
            case MotionEvent.ACTION_MOVE:
                // Allow paging once the image edge is reached in the drag direction
                if (this.owner.host.pageIndex == 1) {
                    // Left gap 0 while moving right, or right gap 0 while moving left, allows the
                    // pager to take over. Raw X values are compared as whole pixels.
                    if ((this.owner.host.lastTouchY == 0.0f) &&
                            ((int) event.getRawX() > (int) this.owner.host.lastTouchX)) {
                        this.owner.host.viewPager.setCanSelect(true);
                    } else if ((this.owner.host.downTouchX == 0.0f) &&
                            ((int) event.getRawX() < (int) this.owner.host.lastTouchX)) {
                        this.owner.host.viewPager.setCanSelect(true);
                    }
                }
                break;
            default:
                break;
        }
        // The image view's own result is returned, so it sees every event whatever the switch
        // above did.
        return this.holder.thumbnailView.onTouchEvent(event);
    }
}
