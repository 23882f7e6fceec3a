/*
 * A tap on the preview toggles showControls in landscape and sets it to true in portrait, then
 * redraws the overlay.
 */
package com.zenlavik;

import android.content.res.Configuration;
import android.view.View;

class VideoViewClickListener implements View.OnClickListener {
	final LiveFragment fragment;

	VideoViewClickListener(LiveFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			fragment.showControls = true;
		} else {
			fragment.showControls = (fragment.showControls ? false : true);
		}
		fragment.updateUi();
	}
}
