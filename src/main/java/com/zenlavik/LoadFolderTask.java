/*
 * Runnable carrying a folder path. When run, it asks the file manager to open that folder on the
 * side given by isCameraMode, reading the flag at run time rather than at construction.
 */
package com.zenlavik;

/** Opens a folder of the browser's current side (camera or phone) from the main thread. */
class LoadFolderTask implements Runnable {
	final FileListFragment fragment;
	final String path;

	LoadFolderTask(FileListFragment fragment, String path) {
		this.fragment = fragment;
		this.path = path;
	}

	@Override
	public void run() {
		fragment.fileManager.openFolder(fragment.activity, path, fragment.isCameraMode, false);
	}
}
