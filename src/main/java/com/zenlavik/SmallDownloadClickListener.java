/*
 * On a click, passes the item given at construction to the owner's file manager download call.
 */
package com.zenlavik;

import android.view.View;

import com.zenlavik.media.MediaFile;

class SmallDownloadClickListener implements View.OnClickListener {
	final FileListAdapter adapter;
	final MediaFile item;
	
	SmallDownloadClickListener(FileListAdapter adapter, MediaFile item) {
		this.adapter = adapter;
		this.item = item;
	}
	
	@Override
	public void onClick(View v) {
		adapter.owner.fileManager.download(item);
	}
}
