package com.zenlavik.control;

import java.io.File;

/**
 * Mutable state of one transfer queued by CameraControl2. offset starts at 0, status at -1,
 * cancelled false, and tag, note and extraInfo null.
 */
class TransferTask {
	
	public boolean resume;
	public String name;
	public File file;
	public long offset;
	public String remoteName;
	public int chunkSize;
	public int status;
	public String tag;
	public String note;
	public String extraInfo;
	public boolean append;
	public boolean cancelled;
	
	final CameraControl2 owner;
	
	public TransferTask(CameraControl2 owner, boolean resume, String name, File file, String remoteName, int chunkSize, boolean append) {
		this.owner = owner;
		this.resume = resume;
		this.name = name;
		this.file = file;
		this.remoteName = remoteName;
		this.chunkSize = chunkSize;
		this.append = append;
		this.offset = 0;
		this.status = -1;
		this.tag = null;
		this.note = null;
		this.extraInfo = null;
		
		this.cancelled = false;
	}
}
