/*
 * Receiver that FileBrowserFragment registers for the app's file-info broadcast. Each broadcast
 * first asks FileListFragment to refresh if it is visible. Without a path it then rebinds the
 * current adapter; with a path it patches the one attached row or cell whose holder's file or
 * paired file has that path. The casts rely on every tagged child being a ListItemHolder in list
 * mode and a GridItemHolder in grid mode.
 */
package com.zenlavik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import com.zenlavik.media.MediaFile;

import java.text.SimpleDateFormat;

/**
 * Updates only the one visible list row or grid cell whose file matches the broadcast "srcPath",
 * instead of rebinding the whole adapter.
 */
class FileItemInfoReceiver extends BroadcastReceiver {
	final FileBrowserFragment owner;	
	
	FileItemInfoReceiver(FileBrowserFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action does nothing.
		if (intent.getAction().equals("BROADCAST_FLASH_FILE_INFO")) {
			// This runs for every broadcast of this action, before the path check, so it happens
			// even when no row matches.
			FileListFragment.refreshIfVisible();
			
			String srcPath = intent.getStringExtra("srcPath");
			// Without a path there is no single row to patch, so the adapter for the current view
			// type is rebound in full. A viewMode other than 0 or 1 updates nothing.
			if (srcPath == null) {
				if (owner.viewMode == 0)  // list
					owner.listAdapter.notifyDataSetChanged();
				else if (owner.viewMode == 1)  // grid
					owner.gridAdapter.notifyDataSetChanged();
				return;
			}
			
			
			if (owner.viewMode == 0) {  // list
				// Only attached children are scanned. An item scrolled off screen gets fresh data
				// from getView when it is bound again.
				for (int i = 0; i < owner.listView.getChildCount(); i++) {
					View v = owner.listView.getChildAt(i);
					
					Object tag = v.getTag();
					if (tag != null) {
						ListItemHolder holder = (ListItemHolder) tag;
						MediaFile item = holder.item;
						MediaFile pairedItem = holder.pairedItem;
						
						// Size -1 marks a title row, which is never patched.
						if (item != null && item.size != -1) 							
							if (srcPath.equals(item.path) || (pairedItem != null && 
									srcPath.equals(pairedItem.path))) {
								
								// A match on the paired path still redraws the main item. The
								// thumbnail is only redrawn once its thumbnail file exists.
								if (item.getThumbnailFile().exists()) {
									// refreshInfo is called only in this branch. The text below is
									// built from the item's fields whether or not it ran.
									item.refreshInfo();
									// decodeFile returns null for an unreadable image, and that
									// clears the thumbnail view.
									holder.thumbView.setImageBitmap(BitmapFactory.decodeFile(item.getThumbnailFile().getAbsolutePath()));
								}
								
								// Builds the same text as getView: date, size and info joined by
								// two spaces, with no leading separator when the date is missing.
								String str = "";
								// Example: with a time, size text S and no info this gives "D  S",
								// where D is the formatted time. With no time and info X it gives
								// "S  X".
								if (item.time > 0) str += new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(item.time);
								str += (str.equals("") ? 
										PreviewFragment.formatSize(item.size) : 
										"  " + PreviewFragment.formatSize(item.size));
								if (item.info != null) str += (str.equals("") ? item.info : "  " + item.info);
								holder.secondText.setText(str);
								holder.secondText.setVisibility(View.VISIBLE);
								
								// A negative duration leaves the duration text as the last bind
								// set it.
								if (item.duration >= 0) {
									holder.durationText.setText(PreviewFragment.formatSeconds(item.duration));
									holder.durationText.setVisibility(View.VISIBLE);
								}
								
								// Download buttons are only hidden here, never shown again. For
								// video, INVISIBLE keeps the large button's space, matching
								// getView.
								if (owner.downloadEnabled && !FileListFragment.isSelecting()) {																	
									if (item.type == 0) {  // video
										// For video, INVISIBLE keeps the large button's space in
										// the row. The small button belongs to the paired file and
										// is hidden only once that file is downloaded.
										if (item.isDownloaded()) holder.downloadLargeView.setVisibility(View.INVISIBLE);										
										if (pairedItem != null && pairedItem.isDownloaded())
											holder.downloadSmallView.setVisibility(View.GONE);
									} else if (item.type == 1) {  // photo
										if (item.isDownloaded()) holder.downloadLargeView.setVisibility(View.GONE);										
									}
								}
								
								// Stops at the first matching child.
								return;
							}
					}
				}					
			} else if (owner.viewMode == 1) {  // grid
				// Grid cells have no secondary text line, so only the thumbnail, duration and
				// download buttons are updated.
				for (int i = 0; i < owner.gridView.getChildCount(); i++) {
					// The grid has no header spacer, so each tagged child is a cell. Matching and
					// the early return follow the list branch.
					View v = owner.gridView.getChildAt(i);
					
					Object tag = v.getTag();
					if (tag != null) {
						GridItemHolder holder = (GridItemHolder) tag;
						MediaFile item = holder.item;
						MediaFile pairedItem = holder.pairedItem;
						if (item != null && item.size != -1)
							if (srcPath.equals(item.path) || (pairedItem != null && 
									srcPath.equals(pairedItem.path))) {
								
								if (item.getThumbnailFile().exists()) {
									item.refreshInfo();
									holder.thumbView.setImageBitmap(BitmapFactory.decodeFile(item.getThumbnailFile().getAbsolutePath()));
								}
								
								if (item.duration >= 0) {
									holder.durationText.setText(PreviewFragment.formatSeconds(item.duration));
									holder.durationText.setVisibility(View.VISIBLE);
								}
								
								if (owner.downloadEnabled && !FileListFragment.isSelecting()) {																	
									if (item.type == 0) {  // video
										if (item.isDownloaded()) holder.downloadLargeView.setVisibility(View.INVISIBLE);										
										if (pairedItem != null && pairedItem.isDownloaded())
											holder.downloadSmallView.setVisibility(View.GONE);
									} else if (item.type == 1) {  // photo
										if (item.isDownloaded()) holder.downloadLargeView.setVisibility(View.GONE);										
									}								
								}
								
								return;
							}
					}
				}											
			}
		}		
	}
}
