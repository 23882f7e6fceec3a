/*
 * Passes tab index i to the fragment's viewPager, which then shows page i. This relies on tab
 * order matching page order.
 */
package com.zenlavik;

import android.view.View;

import com.zenlavik.widget.OnTabSelectListener;

/** A tap on a tab of FileListFragment shows that tab's page. */
class TabClickListener implements OnTabSelectListener {
	final FileListFragment fragment;

	TabClickListener(FileListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTabSelected(View view, int i) {
		fragment.viewPager.setCurrentItem(i);
	}
}
