/*
 * Decodes a photo file on a worker thread at a bounded size and hands the bitmap to the main
 * thread. MediaPagerAdapter starts it for each photo page that has a local file. It first reads
 * only the image bounds, then asks ImageThumbnails.decodeScaled for a bitmap capped at 1024 per
 * side. Finally it posts a ShowBitmapRunnable to display the result.
 */
package com.zenlavik;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenlavik.util.ImageThumbnails;

import java.io.File;

class DecodeRunnable implements Runnable {
    final File file;
    final PlaybackViews holder;
    final MediaPagerAdapter owner;

    DecodeRunnable(MediaPagerAdapter owner, File file, PlaybackViews holder) {
        this.owner = owner;
        this.file = file;
        this.holder = holder;
    }

    @Override
    public void run() {
        Object localObject = new BitmapFactory.Options();
        ((BitmapFactory.Options) localObject).inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight in the options.
        BitmapFactory.decodeFile(this.file.getAbsolutePath(), (BitmapFactory.Options) localObject);
        int i = ((BitmapFactory.Options) localObject).outWidth;
        int j = ((BitmapFactory.Options) localObject).outHeight;
        // Limit the decoded size to 1024 pixels on each side
        localObject = ImageThumbnails.decodeScaled(this.file.getAbsolutePath(), i > 1024 ? 1024 : i,
                j <= 1024 ? j : 1024);
        // Views may only be touched on the main thread, so the bitmap is passed through
        // host.runOnMainThread instead of being set here.
        this.owner.host.runOnMainThread(new ShowBitmapRunnable(this, (Bitmap)localObject));
    }
}
