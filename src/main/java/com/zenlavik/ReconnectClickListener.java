/*
 * Taps on the reconnect overlay select side menu item 0.
 */
package com.zenlavik;

import android.view.View;

class ReconnectClickListener implements View.OnClickListener {
	final LiveFragment fragment;

	ReconnectClickListener(LiveFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		SideMenuFragment.selectItem(0);
	}
}
