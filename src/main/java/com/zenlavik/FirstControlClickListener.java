/*
 * Click handler that acts on the selected files of the page at currentTab and then always leaves
 * select mode.
 */
package com.zenlavik;

import android.view.View;

import com.zenlavik.media.MediaFile;

/** First button of the selection bar: downloads the selected camera files, or shares the selected phone files. */
class FirstControlClickListener implements View.OnClickListener {
	final FileListFragment fragment;

	FirstControlClickListener(FileListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		FileBrowserFragment page = fragment.fileList.get(fragment.currentTab);
		// Camera files are downloaded with one call per file. Phone files go to openFile together
		// as a single array.
		if (fragment.isCameraMode) {
			for (MediaFile file : page.selectedFiles)
				fragment.fileManager.download(file);
		} else {
			fragment.fileManager.openFile(fragment.activity, page.selectedFiles.toArray(new MediaFile[page.selectedFiles.size()]));
		}
		// Select mode ends even when the selection was empty.
		FileListFragment.setSelectMode(false);
	}
}
