package com.zenlavik;

import android.view.View;

import com.zenlavik.media.MediaFile;

/**
 * Downloads the item it was built with. The list adapter attaches it to the large button of photo
 * rows.
 */
class PhotoDownloadClickListener implements View.OnClickListener {
	final FileListAdapter2 adapter;
	final MediaFile item;
	
	PhotoDownloadClickListener(FileListAdapter2 adapter, MediaFile item) {
		this.adapter = adapter;
		this.item = item;
	}
	
	@Override
	public void onClick(View v) {
		adapter.owner.fileManager.download(item);
	}
}
