/*
 * Describes one entry of a listing; the constructor derives the folder flag, name and type from
 * the path. Its local files, the thumbnail .jpg and info .txt under thumbsDir, the cache copy and
 * the download copy, are found by appending the path or name to app folders, so the same path
 * always maps to the same files. The info .txt holds three lines, time, duration and info; save
 * writes it, and refreshInfo reads it back at construction.
 */
package com.zenlavik.media;

import com.zenlavik.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/** A file or folder on the camera or the phone, with the local files kept for it: thumbnail, cache copy and download. */
public class MediaFile {
	/** Full path on the camera or the phone; a folder's ends with "/". */
	public String path;
	public String name;
	/** Bytes; -1 marks a section title, which shows path as its text. */
	public long size;
	/** Milliseconds; -1 when unknown. */
	public long time;
	/** 0 video, 1 photo, -1 anything else. */
	public int type;
	/** Seconds; below 0 when unknown. */
	public int duration = -1;
	public String resolution;
	public String info;
	public boolean readOnly;
	public boolean folder;
	public boolean selected;
	/** Download list: bytes received so far. */
	public long sizeNow;
	/** Download list: 1 waiting, 2 downloading, 3 done, 4 stopped, 5 unknown, 6 missing on the camera. */
	public int status;

	public MediaFile(String path, long size, long time) {
		this.path = path;
		this.size = size;
		this.time = time;
		// For "/DCIM/A/" folder is true and name is "A"; for "/DCIM/clip.MP4" name is "clip.MP4".
		folder = path.endsWith("/");
		String full = folder ? path.substring(0, path.length() - 1) : path;
		name = full.substring(full.lastIndexOf('/') + 1);
		// Lower-cased, so "clip.MP4" counts as a video. A name with no dot uses the whole name as
		// its extension.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		if (folder)
			type = -1;
		else if (ext.equals("mp4") || ext.equals("mov") || ext.equals("avi") || ext.equals("ts"))
			type = 0;
		else if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png"))
			type = 1;
		else
			type = -1;
		// A stored time replaces the given one only when it is positive.
		refreshInfo();
	}

	public MediaFile(File file) {
		// A phone folder gets a trailing slash so the constructor marks it as a folder.
		this(file.isDirectory() ? file.getAbsolutePath() + "/" : file.getAbsolutePath(), file.length(), file.lastModified());
	}

	/** The JPEG thumbnail, under MyApplication.thumbsDir. */
	public File getThumbnailFile() {
		return new File(MyApplication.thumbsDir + path + ".jpg");
	}

	/** The full-size copy of a camera photo fetched for the preview, under the cache path. */
	public File getCacheFile() {
		return new File(MyApplication.getCachePath() + path);
	}

	/** The file's copy on the phone: a phone file itself, or where a camera file is downloaded to. */
	public File getDownloadFile() {
		// The name alone is used, so camera files with the same name in different folders map to
		// the same download file.
		return path.startsWith(MyApplication.getStoragePath()) ? new File(path) : new File(MyApplication.getStoragePath() + "/" + name);
	}

	/** True for a phone file and for a camera file that has been downloaded. */
	public boolean isDownloaded() {
		return getDownloadFile().exists();
	}

	public boolean isSameFile(MediaFile file) {
		return file != null && path.equals(file.path);
	}

	/** Reads back the time, duration and info that updateInfo or save stored, if any. */
	public void refreshInfo() {
		File record = getInfoFile();
		if (!record.exists())
			return;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(record));
			// A time of 0 or less keeps the time given to the constructor.
			long storedTime = Long.parseLong(reader.readLine());
			if (storedTime > 0)
				time = storedTime;
			duration = Integer.parseInt(reader.readLine());
			String storedInfo = reader.readLine();
			// An empty third line means no info, matching how save writes a null info.
			info = (storedInfo == null || storedInfo.equals("")) ? null : storedInfo;
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Takes the resolution as info and stores it with time and duration. */
	public void updateInfo() {
		if (resolution != null)
			info = resolution;
		save(false);
	}

	/** Stores time, duration and info beside the thumbnail. touch also sets the file's own modification time. */
	public void save(boolean touch) {
		if (touch)
			new File(path).setLastModified(time);
		File record = getInfoFile();
		// Creates the folders that mirror the path under thumbsDir.
		record.getParentFile().mkdirs();
		try {
			FileWriter writer = new FileWriter(record);
			writer.write(time + "\n" + duration + "\n" + (info == null ? "" : info) + "\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private File getInfoFile() {
		return new File(MyApplication.thumbsDir + path + ".txt");
	}
}
