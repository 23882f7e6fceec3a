/*
 * Runs the action-bar button for the page at currentPosition. In download mode, a file that is not
 * yet downloaded is queued for download and the preview closes. Otherwise the file is opened
 * through the file manager.
 */
package com.zenlavik;

import android.view.View;

import com.zenlavik.media.MediaFile;

class ActionClickListener implements View.OnClickListener {
	final PreviewFragment preview;

	ActionClickListener(PreviewFragment parent) {
		preview = parent;
	}

	@Override
	public void onClick(View v) {
		MediaFile file = (MediaFile) preview.items.get(preview.currentPosition);
		
		if (preview.downloadMode && !file.isDownloaded()) {
			for (int i = 0; i < preview.viewPager.getChildCount(); i ++) {
				Object tag = preview.viewPager.getChildAt(i).getTag();
				if (tag == null) continue;

				PlaybackViews holder = (PlaybackViews) tag;
				if (holder.currentItem.isSameFile(file) && holder.currentItem.type == 1) {
					// With prepared cleared, a later page change resets these pages' thumbnails
					// instead of cancelling a cache transfer for them.
					holder.prepared = false;
				}
			}
			preview.fileManager.download(file);
			MainActivity.instance.getSupportFragmentManager().popBackStack();
		}
		else {
			preview.fileManager.openFile(preview.activity, file);
		}
	}
}
