package com.zenlavik.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/** Makes thumbnail files of phone videos and photos, and decodes pictures at a reduced size. */
public class ImageThumbnails {

	/** Writes a frame of the video, fitted into width x height, to dest. Returns dest, which exists only on success. */
	public static File createVideoThumbnail(File dest, String srcPath, int width, int height, Bitmap.CompressFormat format, int quality) {
		return save(ThumbnailUtils.createVideoThumbnail(srcPath, MediaStore.Images.Thumbnails.MINI_KIND), dest, width, height, format, quality);
	}

	/** Writes the photo, fitted into width x height, to dest. Returns dest, which exists only on success. */
	public static File createImageThumbnail(File dest, String srcPath, int width, int height, Bitmap.CompressFormat format, int quality) {
		return save(decodeScaled(srcPath, width, height), dest, width, height, format, quality);
	}

	/** Decodes the picture at path fitted into maxWidth x maxHeight, keeping its shape; null if it cannot be read. */
	public static Bitmap decodeScaled(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		int sample = 1;
		while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return fit(BitmapFactory.decodeFile(path, options), maxWidth, maxHeight);
	}

	private static Bitmap fit(Bitmap bitmap, int maxWidth, int maxHeight) {
		if (bitmap == null)
			return null;
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale >= 1)
			return bitmap;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	private static File save(Bitmap bitmap, File dest, int width, int height, Bitmap.CompressFormat format, int quality) {
		bitmap = fit(bitmap, width, height);
		if (bitmap == null)
			return dest;
		dest.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(dest);
			bitmap.compress(format, quality, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			dest.delete();
		}
		return dest;
	}
}
