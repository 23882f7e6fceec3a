/*
 * Holds a snapshot of a transfer result until run() is called. Listeners tell a missing value by a
 * missing key. srcDuration is put in only when zero or more, and resolution, date and permission
 * only when not null. The tag, paths, sizes and status are always present.
 */
package com.zenlavik.control;

import java.io.File;
import java.util.HashMap;

/**
 * Flattens one transfer result into a new map per call and delivers it to every listener's
 * onFileDownload.
 */
class StatusNotifier implements Runnable { // callback
	final RemoteCamera manager;
	final String tag;
	final String srcPath;
	final File destFile;
	final long sizeNow;
	final long sizeAll;
	final int srcDuration;
	final String srcResolution;
	final String srcDate;
	final String srcPermission;
	final String status;
	
	StatusNotifier(RemoteCamera manager1, String tag1, String srcPath1, File destFile1, long sizeNow1, long sizeAll1, int srcDuration1, String srcResolution1, String srcDate1, String srcPermission1, String status1) { 
		manager = manager1; tag = tag1; srcPath = srcPath1; destFile = destFile1; sizeNow = sizeNow1; sizeAll = sizeAll1; srcDuration = srcDuration1; srcResolution = srcResolution1; srcDate = srcDate1; srcPermission = srcPermission1; status = status1; 
	}

	@Override
	public void run() {
		HashMap result = new HashMap();
		result.put("tag", tag);
		result.put("srcPath", srcPath);
		result.put("destFile", destFile);
		result.put("sizeNow", sizeNow);
		result.put("sizeAll", sizeAll);
		if (srcDuration >= 0) {
			result.put("srcDuration", srcDuration);
		}
		if (srcResolution != null) {
			result.put("srcResolution", srcResolution);
		}
		if (srcDate != null) {
			result.put("srcDate", srcDate);
		}
		if (srcPermission != null) {
			result.put("srcPermission", srcPermission);
		}
		result.put("status", status);
		
		// The list size is re-read on each pass, and every listener receives the same map object.
		for (int i = 0; i < manager.listeners.size(); i ++) {
			manager.listeners.get(i).onFileDownload(result);
		}
	}
}
