package com.zenlavik;

/**
 * The grid listeners pass a page index and that page's selected-file count.
 */
public interface OnOffsetChangeListener {
	public void onOffsetChanged(int offset, int direction);
}
