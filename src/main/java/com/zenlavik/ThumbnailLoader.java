/*
 * Runs as the fragment's thumbnail thread. After a 500 ms pause it lists the type 0 (video) and
 * type 1 (image) items with the visible ones first, then makes each missing thumbnail. Every exit
 * clears fragment.thumbnailThread and starts loading again if restartPending was set in the
 * meantime. It stops early once the fragment is inactive or the thread has been interrupted.
 */
package com.zenlavik;

import android.content.Intent;
import android.graphics.Bitmap;

import com.zenlavik.media.MediaFile;
import com.zenlavik.util.ImageThumbnails;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

class ThumbnailLoader implements Runnable {
	final FileBrowserFragment fragment;
	ThumbnailLoader(FileBrowserFragment myFragment){
		fragment=myFragment;
	}
	public void run(){
		try {
			Thread.sleep(500);
		} catch (Exception e) {
			// The exception clears the interrupt flag, so this sets it again for the check below
			// to see.
			Thread.currentThread().interrupt();
		}
		// Thread.interrupted() also clears the flag when it reads it.
		if (!fragment.isActive() || Thread.interrupted()) {
			fragment.thumbnailThread = null;
			if (fragment.restartPending) {
				fragment.startThumbnailLoading();
			}
			return;
		}
		ArrayList listByPriority = new ArrayList();
		int startIndex;
		int endIndex;
		if (fragment.viewMode == 0) {
			// List mode starts one position before the first visible one and stops one before the
			// last. For example, positions 5 to 12 give a range of 4 to 11.
			startIndex = fragment.listView.getFirstVisiblePosition()
					- 1;
			if (startIndex < 0) {
				startIndex = 0;
			}
			endIndex = fragment.listView.getLastVisiblePosition() - 1;
		} else if (fragment.viewMode == 1) {
			// Grid mode moves both ends back by one row. For example, with 3 columns and positions
			// 9 to 20 visible, the range is 6 to 17.
			startIndex = fragment.gridView.getFirstVisiblePosition()
					- fragment.gridView.getNumColumns();
			if (startIndex < 0) {
				startIndex = 0;
			}
			endIndex = fragment.gridView.getLastVisiblePosition()
					- fragment.gridView.getNumColumns();
		} else {
			fragment.thumbnailThread = null;
			if (fragment.restartPending) {
				fragment.startThumbnailLoading();
			}
			return;
		}
		// Visible items go first so their thumbnails are made before the rest
		int lastAddedIndex = 0;
		for (int i = 0; i < fragment.items.size(); i++) {
			MediaFile info = (MediaFile) fragment.items.get(i);
			if (info.type != 0 && info.type != 1)
				continue;
			if (i >= startIndex && i <= endIndex) {
				// lastAddedIndex keeps in-range items in their own order at the head of the list.
				// Every out-of-range item follows in list order.
				listByPriority.add(lastAddedIndex++, info);
			} else {
				listByPriority.add(info);
			}
		}
		Iterator iterator = listByPriority.iterator();
		while (iterator.hasNext()) {
			MediaFile info = (MediaFile) iterator.next();
			if (!info.getThumbnailFile().exists()) {
				// Camera mode hands the request to fileManager. Otherwise the thumbnail is made
				// here at 440x440, JPEG quality 50.
				if (fragment.downloadEnabled) {
					fragment.fileManager.requestThumbnail(info);
				} else if (info.type == 0) {
					// Each thumbnail is written to a ".tmp" file and then renamed, so a partly
					// written file does not sit at the thumbnail path.
					File tempFile = new File(info.getThumbnailFile().getAbsolutePath()
							+ ".tmp");
					File theFile = ImageThumbnails.createVideoThumbnail(tempFile, info.path, 440, 440,
							Bitmap.CompressFormat.JPEG, 50);
					if (theFile.exists()) {
						tempFile.renameTo(info.getThumbnailFile());
						if (!fragment.isActive() || Thread.interrupted())
							break;
						// The broadcast carries srcPath so that receivers can tell which item's
						// thumbnail is now ready.
						fragment.activity
								.sendBroadcast(new Intent("BROADCAST_FLASH_FILE_INFO")
								.putExtra("srcPath", info.path));
					}
				} else if (info.type == 1) {
					File tempFile = new File(info.getThumbnailFile().getAbsolutePath()
							+ ".tmp");
					File theFile = ImageThumbnails.createImageThumbnail(tempFile, info.path, 440, 440,
							Bitmap.CompressFormat.JPEG, 50);
					if (theFile.exists()) {
						tempFile.renameTo(info.getThumbnailFile());
						if (!fragment.isActive() || Thread.interrupted())
							break;
						fragment.activity
								.sendBroadcast(new Intent("BROADCAST_FLASH_FILE_INFO")
								.putExtra("srcPath", info.path));
					}
				}
			}
			// Checked after each item, so an inactive fragment or an interrupt ends the run within
			// one thumbnail.
			if (!fragment.isActive() || Thread.interrupted()) {
				break;
			}
		}
		// Cleared as on the early exits, and then restartPending decides whether loading starts
		// again.
		fragment.thumbnailThread = null;
		if (fragment.restartPending) {
			fragment.startThumbnailLoading();
		}
	}
}
