/*
 * Toggles FileListFragment's file mode through the static setFileMode, reading the current value
 * from the held fragment.
 */
package com.zenlavik;

import android.view.View;

/** The browser's view button: switches the pages between list and grid. */
class ViewModeClickListener implements View.OnClickListener {
	final FileListFragment fragment;

	ViewModeClickListener(FileListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Mode 0 becomes 1; any other value becomes 0.
		FileListFragment.setFileMode(fragment.fileMode == 0 ? 1 : 0);
	}
}
