/*
 * Play-button handler for a download-mode video page with no local copy, no counterpart and a
 * non-Novatek camera. It only shows the msg_no_small_file toast.
 */
package com.zenlavik;

import android.view.View;

import com.zenlavik.eeyelog.R;
import com.zenlavik.widget.ToastUtil;

class SmallFileClickListener implements View.OnClickListener {
    final MediaPagerAdapter owner;

    SmallFileClickListener(MediaPagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View paramView) {
        ToastUtil.makeToast(this.owner.host.activity,
                this.owner.host.activity.getString(R.string.msg_no_small_file), 0).show();
    }
}
