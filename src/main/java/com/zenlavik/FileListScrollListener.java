/*
 * Hides the tab bar when its page scrolls down and shows it when the page scrolls up, and it
 * pauses thumbnail loading during flings. It compares the first visible position and the top of
 * the first child with the values stored on the fragment in lastFirstVisible and lastTop. A value
 * of -1 in either means no baseline has been recorded yet.
 */
package com.zenlavik;

import android.widget.AbsListView;

class FileListScrollListener implements android.widget.AbsListView.OnScrollListener {

	final FileBrowserFragment fragment;
	FileListScrollListener(FileBrowserFragment myFragment){
		fragment=myFragment;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	int visibleItemCount, int totalItemCount) {
		int topvalue = -1;
		// viewMode 0 reads the list view and 1 reads the grid view. Any other mode is ignored.
		if (fragment.viewMode == 0) {
			if (fragment.listView.getChildAt(0) == null) {
			} else {
				topvalue = fragment.listView.getChildAt(0).getTop();
			}
		} else if (fragment.viewMode == 1) {
			if (fragment.gridView.getChildAt(0) == null) {

			} else {
				topvalue = fragment.gridView.getChildAt(0).getTop();
			}
		} else {
			return;
		}
		// The first call without a baseline only records one and moves nothing.
		if (fragment.lastFirstVisible == -1 || fragment.lastTop == -1) {
			fragment.lastFirstVisible = firstVisibleItem;
			fragment.lastTop = topvalue;
			return;
		}
		if (firstVisibleItem > fragment.lastFirstVisible) {
			// Only the page on the current tab moves the bar, and the bar is never hidden while
			// position 0 is first.
			if (FileListFragment.getCurrentTab() == fragment.tabIndex&&firstVisibleItem!=0) {
				FileListFragment.setTabBarVisible(false, true);
			}
			fragment.lastFirstVisible = firstVisibleItem;
			fragment.lastTop = topvalue;
		} else if (firstVisibleItem < fragment.lastFirstVisible) {
			if (FileListFragment.getCurrentTab() == fragment.tabIndex) {
				FileListFragment.setTabBarVisible(true, true);
			}
			fragment.lastFirstVisible = firstVisibleItem;
			fragment.lastTop = topvalue;
		} else {
			// When the first item is unchanged, the top edge must move by more than 20 px. For
			// example, lastTop 0 and top -25 give 25, a downward scroll, so the bar hides. A
			// change of 20 or less keeps the old baseline.
			if (fragment.lastTop - topvalue > 20) {
				if (FileListFragment.getCurrentTab() == fragment.tabIndex&&firstVisibleItem!=0) {
					FileListFragment.setTabBarVisible(false, true);
				}
				fragment.lastFirstVisible = firstVisibleItem;
				fragment.lastTop = topvalue;
			} else if (topvalue - fragment.lastTop > 20) {
				if (FileListFragment.getCurrentTab() == fragment.tabIndex) {
					FileListFragment.setTabBarVisible(true, true);
				}
				fragment.lastFirstVisible = firstVisibleItem;
				fragment.lastTop = topvalue;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			fragment.stopThumbnailLoading();
			break;
		// Loading resumes only for the page on the current tab.
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			if (fragment.tabIndex==FileListFragment.getCurrentTab()) {
				fragment.startThumbnailLoading();
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;

		default:
			break;
		}
	}

}
