/*
 * Receiver that, on the app's file-info broadcast, shows the thumbnail of
 * CameraSettings.latestFile in the LiveFragment's thumbImage, or hides the image when there is
 * nothing to show.
 */
package com.zenlavik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.zenlavik.camera.CameraSettings;

class LiveThumbnailReceiver extends BroadcastReceiver {
    final LiveFragment fragment;

    LiveThumbnailReceiver(LiveFragment liveFragment) {
        this.fragment = liveFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reacts only to BROADCAST_FLASH_FILE_INFO; any other action leaves the thumbnail
        // untouched.
        if (intent.getAction().equals("BROADCAST_FLASH_FILE_INFO")) {
            if (CameraSettings.latestFile != null) {
                // decodeFile returns null when the thumbnail file is missing or cannot be decoded,
                // which leads to the hiding path below. The decode is at full size and runs in
                // onReceive, on the main thread.
                Bitmap decodeFile = BitmapFactory.decodeFile(CameraSettings.latestFile.getThumbnailFile().getAbsolutePath());
                if (decodeFile != null) {
                    this.fragment.thumbImage.setImageBitmap(decodeFile);
                    this.fragment.thumbImage.setVisibility(View.VISIBLE);
                    return;
                }
            }
            // Reached when there is no latest file or its thumbnail cannot be decoded. INVISIBLE
            // keeps the slot's space.
            this.fragment.thumbImage.setVisibility(View.INVISIBLE);
        }
    }
}
