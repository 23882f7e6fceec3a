/*
 * Worker runnable that decodes a preview-sized bitmap of a file's cached or downloaded copy and
 * hands it to a ThumbnailSetter. The setter runs on the main thread through
 * receiver.preview.runOnMainThread.
 */
package com.zenlavik;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenlavik.media.MediaFile;
import com.zenlavik.util.ImageThumbnails;

import java.io.File;

class PageImageLoader implements Runnable {
	final FlashInfoReceiver receiver;
	final MediaFile file;
	final PlaybackViews holder;

	PageImageLoader(FlashInfoReceiver infoReceiver, MediaFile mediaFile, PlaybackViews playbackViews) {
		receiver = infoReceiver;
		file = mediaFile;
		holder = playbackViews;
	}

	@Override
	public void run() {
		// Prefers the cache file and falls back to the download file.
		File thumbnail = file.getCacheFile().exists() ? file.getCacheFile() :
			file.getDownloadFile();

		// The first decode reads only the bounds. Each side is capped at 1024 on its own, so
		// 4000x3000 requests 1024x1024. The bitmap is applied on the main thread.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// When the file cannot be decoded, outWidth and outHeight are -1, and those values reach
		// decodeScaled unchanged.
		BitmapFactory.decodeFile(thumbnail.getAbsolutePath(), options);
		
		// The aspect ratio is not kept in the request: 4000x600 asks for 1024x600, and 800x600
		// stays 800x600.
		int width = options.outWidth > 1024 ? 1024 : options.outWidth;
		int height = options.outHeight > 1024 ? 1024 : options.outHeight;
		
		Bitmap image = ImageThumbnails.decodeScaled(thumbnail.getAbsolutePath(), width, height);
		receiver.preview.runOnMainThread(new ThumbnailSetter(this, image));
	}
}
