/*
 * Implemented by screens that show AppConfig's files. Listing and delete results arrive on the
 * main thread; sort calls onUpdate on its caller's thread.
 */
package com.zenlavik.media;

import java.util.ArrayList;

/** Told by AppConfig when its file list changed and when a folder operation finished. */
public interface StatusListener {
	public void onUpdate(ArrayList files);

	/**
	 * path is the folder the operation was on; files is the file list after it.
	 */
	public void onFinished(boolean ok, String path, ArrayList files);
}
