package com.zenlavik;

import android.view.View;

import com.zenlavik.camera.CameraStatus;
import com.zenlavik.c.MediaFile;
import com.zenlavik.eeyelog.R;

class FileGridSelectClickListener implements View.OnClickListener {
	final FileGridAdapter parentFragment;
	final MediaFile item;
	final GridItemHolder holder;
	FileGridSelectClickListener(FileGridAdapter fragment, MediaFile file, GridItemHolder myHolder){
		parentFragment=fragment;
		item=file;
		holder=myHolder;
	}
	@Override
	public void onClick(View v) {
		if(FileListFragment.isSelecting()){
			// In selection mode, item.selected and selectedFiles are kept in step, and the
			// listener gets the page index and the new count.
			item.selected = !item.selected;
            holder.checkImage.setVisibility((item.selected ? View.VISIBLE : View.GONE));
            holder.itemLayout.setBackgroundResource(R.color.file_grid_bg);
            if(item.selected)
            	parentFragment.owner.selectedFiles.add(item);
            else
            	parentFragment.owner.selectedFiles.remove(item);
            if(parentFragment.owner.selectionListener!=null)
            	parentFragment.owner.selectionListener.onOffsetChanged(parentFragment.owner.pageIndex, parentFragment.owner.selectedFiles.size());
		}
		else if(!parentFragment.owner.isLocalMode || CameraStatus.isIdle(true)){
			PreviewFragment.showPreview(true, parentFragment.owner.isLocalMode, parentFragment.owner.fileType, item);
		}
	}
	
}
