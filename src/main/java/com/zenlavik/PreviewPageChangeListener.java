/*
 * Relays a ViewPager's page changes to its PreviewFragment. Only a selected page is acted on, by
 * calling selectPage with its position; scroll offsets and scroll-state changes are ignored.
 */
package com.zenlavik;

import android.support.v4.view.ViewPager;

class PreviewPageChangeListener implements ViewPager.OnPageChangeListener {
	final PreviewFragment preview;

	PreviewPageChangeListener(PreviewFragment parent) {
		preview = parent;
	}

	@Override
	public void onPageSelected(int position) {
		// Passes the page position to selectPage, keeping the list and action bar in step.
		preview.selectPage(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
