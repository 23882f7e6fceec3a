/*
 * Handles a tap on a grid item. In selection mode it toggles the item's selection, shows or hides
 * its check mark and reports the new counts. Otherwise it may open a preview of the item.
 */
package com.zenlavik;

import android.view.View;

import com.zenlavik.camera.CameraStatus;
import com.zenlavik.media.MediaFile;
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
			// listener gets the page's selectable count and the new selected count.
			item.selected = !item.selected;
            holder.selectView.setVisibility((item.selected ? View.VISIBLE : View.GONE));
            // The background is reset whether the item is selected or cleared, so the cell looks
            // the same in both states apart from the check mark.
            holder.root.setBackgroundResource(R.color.file_grid_bg);
            if(item.selected)
            	parentFragment.owner.selectedFiles.add(item);
            else
            	parentFragment.owner.selectedFiles.remove(item);
            if(parentFragment.owner.selectionListener!=null)
            	parentFragment.owner.selectionListener.onSelectionChanged(parentFragment.owner.getSelectableCount(), parentFragment.owner.selectedFiles.size());
		}
		else if(!parentFragment.owner.downloadEnabled || CameraStatus.isIdle(true)){
			// A preview opens when downloads are off, or when CameraStatus.isIdle(true) holds.
			// Otherwise the tap does nothing.
			PreviewFragment.showPreview(true, parentFragment.owner.downloadEnabled, parentFragment.owner.fileType, item);
		}
	}
	
}
