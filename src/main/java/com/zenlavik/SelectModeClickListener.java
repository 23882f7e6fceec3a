/*
 * Click handler that puts FileListFragment into selection mode through its static setSelectMode.
 * Leaving the mode happens elsewhere, for example after a delete.
 */
package com.zenlavik;

import android.view.View;

/** The browser's select button: enters selection mode. */
class SelectModeClickListener implements View.OnClickListener {
	final FileListFragment fragment;

	SelectModeClickListener(FileListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		FileListFragment.setSelectMode(true);
	}
}
