package com.zenlavik;

import android.view.View;

import com.zenlavik.media.MediaFile;
import com.zenlavik.eeyelog.R;

class ItemLongClickListener implements View.OnLongClickListener {
	final FileListAdapter adapter;
	final MediaFile item;
	final ListItemHolder holder;
	
	ItemLongClickListener(FileListAdapter adapter, MediaFile item, ListItemHolder holder) { 
		this.adapter = adapter;
		this.item = item;
		this.holder = holder;
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Turns on selection mode and marks this item selected, both on the row and in
		// owner.selectedFiles.
		FileListFragment.setSelectMode(true);
		item.selected = true;
		holder.selectView.setVisibility(View.VISIBLE);
		holder.root.setBackgroundResource(R.color.file_list_item_bg_selected);					
		
		adapter.owner.selectedFiles.add(item);
		
		if (adapter.owner.selectionListener != null) adapter.owner.selectionListener.onSelectionChanged(
				adapter.owner.getSelectableCount(), adapter.owner.selectedFiles.size());
				
		// Returning true consumes the long click, so the view's click does not follow when the
		// touch ends.
		return true;
	}
}
