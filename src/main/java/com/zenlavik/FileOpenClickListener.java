/*
 * Opens the tapped folder through the file manager unless selection mode is on, passing the
 * owner's downloadEnabled in the camera-mode position.
 */
package com.zenlavik;

import android.view.View;

import com.zenlavik.media.MediaFile;

class FileOpenClickListener implements View.OnClickListener {
	final FileGridAdapter parentFragment;
	final MediaFile item;
	FileOpenClickListener(FileGridAdapter fragment, MediaFile file){
		parentFragment=fragment;
		item=file;
	}
	@Override
	public void onClick(View v) {
		if(!FileListFragment.isSelecting()){
        	parentFragment.owner.fileManager.openFolder(parentFragment.owner.activity, item.path, parentFragment.owner.downloadEnabled, false);
        }
	}
}
