/*
 * Runnable that shows or hides a LiveFragment's busy overlay, with an optional fade, and does
 * nothing once the fragment is detached. The caller fixes the target visibility and the animation
 * choice at construction. run only changes views, so it is meant to be posted to the main thread,
 * as Android requires for view updates.
 */
package com.zenlavik;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.zenlavik.eeyelog.R;

class BusyOverlayUpdater implements Runnable {
    final LiveFragment fragment;
    final boolean visible;
    final boolean animate;

    BusyOverlayUpdater(LiveFragment liveFragment, boolean visibleFlag, boolean animateFlag) {
        this.fragment = liveFragment;
        this.visible = visibleFlag;
        this.animate = animateFlag;
    }

    @Override
    public void run() {
        // A detached fragment may have no activity to load the animation from, so the whole update
        // is skipped rather than partly applied.
        if (this.fragment.isAdded()) {
            if (this.visible) {
                // Acts only on an actual change, so repeated calls never replay the fade
                // animation.
                if (this.fragment.busyLayout.getVisibility() != View.VISIBLE) {
                    this.fragment.busyLayout.setVisibility(View.VISIBLE);
                    if (this.animate) {
                        this.fragment.busyLayout.startAnimation(AnimationUtils.loadAnimation(this.fragment.activity, R.anim.alpha_in));
                    }
                }
            } else if (this.fragment.busyLayout.getVisibility() != View.INVISIBLE) {
                // Hiding always ends INVISIBLE, keeping the layout space. The animate flag
                // controls only the fade, never the final visibility.
                if (this.animate) {
                    this.fragment.busyLayout.startAnimation(AnimationUtils.loadAnimation(this.fragment.activity, R.anim.alpha_out));
                }
                this.fragment.busyLayout.setVisibility(View.INVISIBLE);
            }
        }
    }
}
