/*
 * Handles a click on a list row. In selection mode it toggles the item; otherwise it opens a
 * preview of the item for the owner's tab.
 */
package com.zenlavik;

import android.view.View;

import com.zenlavik.media.MediaFile;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;

class ItemClickListener implements View.OnClickListener {
	final FileListAdapter adapter;
	final MediaFile item;
	final ListItemHolder holder;
	
	ItemClickListener(FileListAdapter adapter, MediaFile item, ListItemHolder holder) {
		this.adapter = adapter;
		this.item = item;
		this.holder = holder;
	}
	
	@Override
	public void onClick(View v) {
		// In selection mode a click toggles this item. It updates the row, owner.selectedFiles and
		// the listener together.
		if (FileListFragment.isSelecting()) {
			item.selected = !item.selected;
			holder.selectView.setVisibility(item.selected ? View.VISIBLE : View.GONE);
			holder.root.setBackgroundResource(item.selected ? 
					R.color.file_list_item_bg_selected : R.color.file_list_item_bg);					
			
			// The selectedFiles set is changed in step with item.selected, so the count passed to
			// the listener matches the rows shown as selected.
			if (item.selected) adapter.owner.selectedFiles.add(item);
			else adapter.owner.selectedFiles.remove(item);
			
			if (adapter.owner.selectionListener != null) adapter.owner.selectionListener.onSelectionChanged(
					adapter.owner.getSelectableCount(), adapter.owner.selectedFiles.size());
				
		} else {
			// With downloads enabled, the preview opens only when CameraStatus.isIdle(true)
			// returns true, and otherwise the click is dropped; without downloads it always opens.
			if (adapter.owner.downloadEnabled) {
				if (CameraStatus.isIdle(true)) 
					PreviewFragment.showPreview(true, adapter.owner.downloadEnabled, adapter.owner.tabIndex, item);
			} else {
				PreviewFragment.showPreview(true, adapter.owner.downloadEnabled, adapter.owner.tabIndex, item);
			}
		}
	}
}
