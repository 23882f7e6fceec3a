/*
 * On a click, opens the folder's path through the owner's file manager; while selection mode is
 * on, the click does nothing.
 */
package com.zenlavik;

import android.view.View;

import com.zenlavik.media.MediaFile;

class FolderClickListener implements View.OnClickListener {
	final FileListAdapter adapter;
	final MediaFile item;
	
	FolderClickListener(FileListAdapter adapter, MediaFile item) {
		this.adapter = adapter;
		this.item = item;
	}
	
	@Override
	public void onClick(View v) {
		if (!FileListFragment.isSelecting()) 
			adapter.owner.fileManager.openFolder(adapter.owner.activity, item.path, adapter.owner.downloadEnabled, false);
	}
}
