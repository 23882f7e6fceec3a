package com.zenlavik.control;

import java.io.File;

/**
 * Mutable state of one transfer queued by CameraControl2. size starts at 0, duration at -1,
 * video false, and resolution, date and permission null.
 */
class TransferTask {
	
	public boolean thumbnail;
	public String name;
	public File file;
	public long size;
	public String remoteName;
	public int priority;
	public int duration;
	public String resolution;
	public String date;
	public String permission;
	public boolean resume;
	public boolean video;
	
	final CameraControl2 owner;
	
	public TransferTask(CameraControl2 owner, boolean thumbnail, String name, File file, String remoteName, int priority, boolean resume) {
		this.owner = owner;
		this.thumbnail = thumbnail;
		this.name = name;
		this.file = file;
		this.remoteName = remoteName;
		this.priority = priority;
		this.resume = resume;
		this.size = 0;
		this.duration = -1;
		this.resolution = null;
		this.date = null;
		this.permission = null;
		
		this.video = false;
	}
}
