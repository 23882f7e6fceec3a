package com.zenlavik;

import android.view.View;

import com.zenlavik.media.MediaFile;

class FileNameClickListener implements View.OnClickListener {
	final FileGridAdapter parentFragment;
	final MediaFile item;
	FileNameClickListener(FileGridAdapter fragment, MediaFile file){
		parentFragment=fragment;
		item=file;
	}
	@Override
	public void onClick(android.view.View v)
	{
		// Downloads the item, as the list's download buttons do.
		parentFragment.owner.fileManager.download(item);
	}
}
