/*
 * Callback for the Delete choice in ThirdControlClickListener's dialog. It reaches
 * FileListFragment through parent.fragment.
 */
package com.zenlavik;

import com.zenlavik.media.MediaFile;
import com.zenlavik.widget.OnSelectListener;
import com.zenlavik.widget.PickerDialog;

/** Deletes the files selected on the current page and leaves selection mode. */
class ThirdControlConfirmListener implements OnSelectListener {
	final ThirdControlClickListener parent;

	ThirdControlConfirmListener(ThirdControlClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onSelect(PickerDialog dialog, int which) {
		FileListFragment fragment = parent.fragment;
		// Each selected file of the page at currentTab goes to fileManager.deleteFile one at a
		// time.
		for (MediaFile file : fragment.fileList.get(fragment.currentTab).selectedFiles)
			fragment.fileManager.deleteFile(fragment.activity, file);
		// Selection mode is left right after the deletes are requested, without waiting for their
		// results.
		FileListFragment.setSelectMode(false);
	}
}
