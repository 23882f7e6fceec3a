/*
 * Refreshes the attached views that show the file named by the srcPath extra of a
 * BROADCAST_FLASH_FILE_INFO broadcast. The matching list row gets its thumbnail, info line and
 * duration redrawn. The matching pager page gets either its thumbnail or, for a type 1 file with a
 * cache or downloaded copy, a background PageImageLoader. Each loop stops at its first match, and
 * rows or pages not currently attached are left alone. Without srcPath, both adapters are notified
 * so every view is rebuilt.
 */
package com.zenlavik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import com.zenlavik.media.MediaFile;

import java.text.SimpleDateFormat;

class FlashInfoReceiver extends BroadcastReceiver {
	final PreviewFragment preview;

	FlashInfoReceiver(PreviewFragment parent) {
		preview = parent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("BROADCAST_FLASH_FILE_INFO")) {
			final String path = intent.getStringExtra("srcPath");
			if (path != null) {
				for (int i = 0; i < preview.listView.getChildCount(); i ++) {
					Object tag = preview.listView.getChildAt(i).getTag();
					if (tag == null) continue;
				
					FileItemHolder holder = (FileItemHolder) tag;
					MediaFile file = holder.file;
					
					if (file == null) continue;
					
					if (path.equals(file.path)) {
						// refreshInfo runs only when a thumbnail file exists, so a file without
						// one keeps the metadata it already had.
						if (file.getThumbnailFile().exists()) {
							file.refreshInfo();
							holder.thumbnailImage.setImageBitmap(BitmapFactory.decodeFile(file.getThumbnailFile().getAbsolutePath()));
						}

						String info = "";
						// Joins time, size and info with two spaces. Time is skipped when it is 0
						// or less, and info when it is null.
						if (file.time > 0) info += new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(file.time);
						
						// Example: with time 0, size 2048 and null info, the text is just "2.0
						// KB". With a time set, the size follows it after two spaces.
						info += (info.equals("") ? preview.formatSize(file.size) : "  " + preview.formatSize(file.size));
						if (file.info != null) info += (info.equals("") ? file.info : "  " + file.info);
						
						holder.infoText.setText(info);
						holder.infoText.setVisibility(View.VISIBLE);
						
						// A negative duration leaves the duration label as it was; it is not
						// hidden.
						if (file.duration >= 0) {
							holder.durationText.setText(preview.formatSeconds(file.duration));
							holder.durationText.setVisibility(View.VISIBLE);
						}
						break;
					}
				}
				
				for (int i = 0; i < preview.viewPager.getChildCount(); i ++) {
					Object tag = preview.viewPager.getChildAt(i).getTag();
					if (tag == null) continue;

					PlaybackViews holder = (PlaybackViews) tag;
					MediaFile file = holder.currentItem;
					
					if (file == null) continue;
					
					if (path.equals(file.path)) {
						if (holder.currentItem.type == 0) {
							if (file.getThumbnailFile().exists()) holder.fullscreenButton.setImageBitmap(BitmapFactory.decodeFile(file.getThumbnailFile().getAbsolutePath()));
						} else if (holder.currentItem.type == 1) {
							if (file.getCacheFile().exists() || file.isDownloaded()) {
								// The full image is decoded off the main thread only while the
								// fullscreen button is showing. ThumbnailSetter then hides that
								// button, so a later broadcast does not load it again.
								if (holder.fullscreenButton.getVisibility() == View.VISIBLE) {
									new Thread(new PageImageLoader(this, file, holder)).start();
								}
							}
							else if (file.getThumbnailFile().exists()) holder.fullscreenButton.setImageBitmap(BitmapFactory.decodeFile(file.getThumbnailFile().getAbsolutePath()));
						}
						break;
					}
				}
			} else {
				preview.listAdapter.notifyDataSetChanged();
				preview.pagerAdapter.notifyDataSetChanged();
			}
		}
	}
}
