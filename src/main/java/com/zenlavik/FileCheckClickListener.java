package com.zenlavik;

import android.view.View;

import com.zenlavik.c.MediaFile;

class FileCheckClickListener implements View.OnClickListener {
	final FileGridAdapter parentFragment;
	final MediaFile item;
	FileCheckClickListener(FileGridAdapter fragment, MediaFile file){
		parentFragment=fragment;
		item=file;
	}
	@Override
	public void onClick(android.view.View v)
	{
		// Unlike FileOpenClickListener, this opens the file even in selection mode.
		parentFragment.owner.fileManager.openFile(item);
	}
}
