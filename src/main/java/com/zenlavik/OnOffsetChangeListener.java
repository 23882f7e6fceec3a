package com.zenlavik;

/**
 * The selection listeners pass a page's selectable-file count and its selected-file count.
 */
public interface OnOffsetChangeListener {
	public void onOffsetChanged(int offset, int direction);
}
