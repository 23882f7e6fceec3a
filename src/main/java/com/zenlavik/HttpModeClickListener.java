/*
 * Flips the shared "httpMode" preference each time a video page's mode label is tapped. It then
 * relabels every video page the ViewPager currently holds. StartPlayRunnable reads the same
 * preference when it starts a Novatek stream.
 */
package com.zenlavik;

import android.content.SharedPreferences;
import android.view.View;

class HttpModeClickListener implements View.OnClickListener {
    final MediaPagerAdapter owner;

    HttpModeClickListener(MediaPagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View paramView) {
        SharedPreferences prefs = MyApplication.getPreferences();
        // The stored value defaults to false, so the first tap stores true and shows "HTTP".
        boolean used = !prefs.getBoolean("httpMode", false);
        prefs.edit().putBoolean("httpMode", used).commit();
        int i = 0;
        // Only pages currently attached to the ViewPager are relabelled. Pages built later read
        // the preference in instantiateItem.
        while (i < this.owner.host.viewPager.getChildCount()) {
            PlaybackViews localview = (PlaybackViews) this.owner.host.viewPager.getChildAt(i).getTag();
            // Photo pages never set positionText, so only video pages with a label are updated.
            if ((localview.currentItem.type == 0) && (localview.positionText != null)) {
                localview.positionText.setText(used ? "HTTP" : "RTSP");
            }
            i += 1;
        }
    }
}
