/*
 * Ties thumbnail loading to list scrolling. Loading restarts when the list comes to rest and is
 * cancelled during a fling. Touch scrolling leaves a running load alone.
 */
package com.zenlavik;

import android.widget.AbsListView;

class ListScrollListener implements AbsListView.OnScrollListener {
	final PreviewFragment preview;

	ListScrollListener(PreviewFragment parent) {
		preview = parent;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			preview.startLoading();
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			break;
		case SCROLL_STATE_FLING:
			preview.cancelLoading();
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
