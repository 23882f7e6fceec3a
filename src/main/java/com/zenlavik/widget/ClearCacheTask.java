/*
 * Deletes the directory from MyApplication.getCachePath recursively off the main thread. It then
 * passes ClearCacheDoneTask to runOnMainThread for the UI follow-up.
 */
package com.zenlavik.widget;

import com.zenlavik.MyApplication;

import java.io.File;

class ClearCacheTask implements Runnable {

	final ClearCacheListener listener;

	ClearCacheTask(ClearCacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		File file = new File(MyApplication.getCachePath());
		listener.dialog.deleteRecursively(file);
		listener.dialog.runOnMainThread(new ClearCacheDoneTask(this));
	}
}
