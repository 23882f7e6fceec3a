/*
 * Main-thread step after DecodeRunnable: it shows the decoded bitmap in the photo page's image
 * view and fades out the busy layout that instantiateItem had shown.
 */
package com.zenlavik;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.zenlavik.eeyelog.R;

class ShowBitmapRunnable implements Runnable {
    final DecodeRunnable owner;
    final Bitmap bitmap;

    ShowBitmapRunnable(DecodeRunnable owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // If host.isAdded() is false, the bitmap is never shown and the busy layout stays as it is.
        if (this.owner.owner.host.isAdded()) {
            // The image view was hidden in instantiateItem and becomes visible only here.
            this.owner.holder.thumbnailView.setVisibility(View.VISIBLE);
            this.owner.holder.thumbnailView.setImageBitmap(this.bitmap);
            this.owner.holder.controlsLayout.startAnimation(AnimationUtils.loadAnimation(this.owner.owner.host.activity,
                    R.anim.alpha_out));
            // The fade-out animation starts before GONE is set, so it still runs on the hidden
            // layout.
            this.owner.holder.controlsLayout.setVisibility(View.GONE);
        }
    }
}
