package com.zenlavik;

import android.graphics.Bitmap;
import android.view.View;

class ThumbnailSetter implements Runnable {
	final PageImageLoader loader;
	final Bitmap bitmap;

	ThumbnailSetter(PageImageLoader parent, Bitmap img) {
		loader = parent;
		bitmap = img;
	}

	@Override
	public void run() {
		// The bitmap is applied only while preview.isAdded() is true. It replaces the fullscreen button
		// and controls with the thumbnail.
		if (loader.receiver.preview.isAdded()) {
			loader.holder.thumbnailView.setVisibility(View.VISIBLE);
			loader.holder.thumbnailView.setImageBitmap(bitmap);
			
			loader.holder.fullscreenButton.setVisibility(View.GONE);
			loader.holder.controlsLayout.setVisibility(View.GONE);
		}
	}
}
