/*
 * Callback that a file page calls whenever its selection changes.
 */
package com.zenlavik;

/**
 * The selection listeners pass a page's selectable-file count and its selected-file count.
 */
public interface SelectionCountListener {
	public void onSelectionChanged(int selectableCount, int selectedCount);
}
