/*
 * Turns a long press into the start of selection mode. The pressed item is marked as selected, its
 * check mark is shown, it is added to the owner's selectedFiles and the counts are reported to any
 * selectionListener.
 */
package com.zenlavik;

import android.view.View;

import com.zenlavik.media.MediaFile;
import com.zenlavik.eeyelog.R;

class FileItemLongClickListener implements View.OnLongClickListener {
	final FileGridAdapter parentFragment;
	final MediaFile item;
	final GridItemHolder holder;
	FileItemLongClickListener(FileGridAdapter fragment, MediaFile file, GridItemHolder myHolder){
		parentFragment=fragment;
		item=file;
		holder=myHolder;
	}
	@Override
	public boolean onLongClick(View v) {
		// Entering selection mode runs updateSelectionUi, which calls setAllSelected(false) on the
		// current page. That happens before this item is marked, so the item stays selected.
		FileListFragment.setSelectMode(true);
		item.selected = true;
		holder.selectView.setVisibility(View.VISIBLE);
		holder.root.setBackgroundResource(R.color.file_grid_bg);
		parentFragment.owner.selectedFiles.add(item);
		if(parentFragment.owner.selectionListener!=null)
			parentFragment.owner.selectionListener.onSelectionChanged(parentFragment.owner.getSelectableCount(), parentFragment.owner.selectedFiles.size());
		// Returning true consumes the long press, so no click follows when the finger lifts.
		return true;
	}
}
