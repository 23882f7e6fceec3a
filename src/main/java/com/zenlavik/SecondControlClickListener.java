/*
 * Click handler for FileListFragment's selection bar. It acts on the page at currentTab through
 * fileList.
 */
package com.zenlavik;

import android.view.View;

/** Second button of the selection bar: selects every file of the page, or none once all are selected. */
class SecondControlClickListener implements View.OnClickListener {
	final FileListFragment fragment;

	SecondControlClickListener(FileListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// The comparison picks the direction. With 3 of 5 files selected, 3 < 5 passes true and
		// selects all; with 5 of 5 it passes false and clears the selection.
		fragment.fileList.get(fragment.currentTab).setAllSelected(fragment.selectedCount < fragment.selectableCount);
	}
}
