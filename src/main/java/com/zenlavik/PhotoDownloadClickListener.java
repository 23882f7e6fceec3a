/*
 * On a click, asks the owning fragment's file manager to download the item given at construction.
 */
package com.zenlavik;

import android.view.View;

import com.zenlavik.media.MediaFile;

class PhotoDownloadClickListener implements View.OnClickListener {
	final FileListAdapter adapter;
	final MediaFile item;
	
	PhotoDownloadClickListener(FileListAdapter adapter, MediaFile item) {
		this.adapter = adapter;
		this.item = item;
	}
	
	@Override
	public void onClick(View v) {
		adapter.owner.fileManager.download(item);
	}
}
