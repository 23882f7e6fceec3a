package com.zenlavik.widget;

import com.zenlavik.MyApplication;

import java.io.File;

class StorageResetTask implements Runnable {

	final StorageResetListener listener;

	StorageResetTask(StorageResetListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		File file = new File(MyApplication.getCachePath());
		listener.dialog.deleteRecursively(file);
		// Deletion runs on this worker thread; the follow-up UI work is handed to runOnMainThread.
		listener.dialog.runOnMainThread(new StorageResetDoneTask(this));
	}
}
