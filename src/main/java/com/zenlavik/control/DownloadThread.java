/*
 * Downloads one TransferTask from the camera over the TCP connection held by CameraControl2,
 * either as a whole file, optionally appended to a partial local copy, or as a thumbnail or IDR
 * frame. run() first handles a cancel that arrived before start. It then opens the output file,
 * asks for media info to fill in the task's size, type and metadata, and requests the thumbnail or
 * the file from an offset. Finally it reads until bytesDone reaches task.size. The status field
 * drives the finally block, which posts a result, removes the task key from taskQueue and taskMap,
 * clears currentTask and calls startNextTransfer.
 */
package com.zenlavik.control;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;

class DownloadThread extends Thread {
	/**
	 * Holds the shared socket, input stream, callback, task queue and map, and the current-task
	 * slot used by each transfer.
	 */
	final CameraControl2 client; 
	TransferTask task;
	/**
	 * Read by DownloadProgressReporter on another thread, hence volatile. Values: 0 waiting, 1
	 * transferring, 2 done, 3 stopped, 4 failed, 6 missing on the camera.
	 */
	volatile int status;
	/**
	 * Polled once a second by the progress reporter thread while this thread increments it.
	 */
	volatile long bytesDone;
	private boolean deleteOnStop;
	
	public DownloadThread(CameraControl2 client1, TransferTask task1) {
		client = client1; task = task1;
		// When appending, progress starts at the local file length, so the read loop only fetches
		// the rest up to task.size.
		bytesDone = task.resume ? task.file.length() : 0;
		status = 0; // waiting
		deleteOnStop = false;
	}
	
	/**
	 * The flag is set before interrupting so that run() sees it once the interrupt is noticed.
	 * That happens at start, between reads of a whole-file task, or in finally.
	 */
	public void cancel(boolean deleteFileOnStop) {
		deleteOnStop = deleteFileOnStop;
		interrupt();
	}
	
	@Override
	public void run() {
		FileOutputStream fout = null;
		
		// If cancelled before starting, it reports "stop" and hands on to the next task without
		// opening the file or the socket.
		if (isInterrupted()) {
			status = 3;
			if (deleteOnStop) task.file.delete();
			if (task.thumbnail) {
				client.callback.postTransferResultFlagged(task.name, task.file, task.remoteName, bytesDone, task.size, task.duration, task.resolution, task.date, task.permission, task.video, "stop");
			} else {
				client.callback.postTransferResult(task.name, task.file, task.remoteName, bytesDone, task.size, task.duration, task.resolution, task.date, task.permission, "stop");
			}				
			// Queue and map keys carry a " s" suffix for thumbnail tasks. Every exit path must remove
			// the same key.
			client.taskQueue.remove(task.thumbnail ? (task.remoteName + " s") : task.remoteName);
			client.taskMap.remove(task.thumbnail ? (task.remoteName + " s") : task.remoteName);
			client.currentTask = null;
			client.startNextTransfer();
			return;
		} 
		
		// The parent directory is the path cut at its last "/", so "/sdcard/cam/a.jpg" gives
		// "/sdcard/cam".
		File file = new File(task.file.getAbsolutePath().substring(0, task.file.getAbsolutePath().lastIndexOf("/")));
		if (!file.exists()) {
			file.mkdirs();
		}
		
		try { 
			// Append mode keeps the existing bytes when resuming, which matches bytesDone starting
			// at the file length.
			fout = new FileOutputStream(task.file, task.resume);
			
			if (client.socket == null) { // connect with tcp socket and get input stream
				// The socket is created lazily with the callback's cameraId as the host and is
				// then reused by later tasks. The 10-second timeout makes a stalled read throw,
				// which the catch turns into a failure.
				client.socket = new Socket(client.callback.cameraId, 8787);
				client.socket.setSoTimeout(10000); 
				client.input = client.socket.getInputStream();
			} 
            
			HashMap<String, Object> result = client.getMediaInfo(task.remoteName);
			Object error = result.get("error");
			// On success, media_type "mov" marks a video, and only videos get a duration.
			if (error.equals(0)) { 
				task.size = Long.parseLong(result.get("size").toString());
				task.video = result.get("media_type").equals("mov");
				if (task.video) {
					task.duration = Integer.parseInt(result.get("duration").toString());
				}
				task.resolution = result.get("resolution").toString();
				task.date = result.get("date").toString();
				
				Object attr = result.get("attribute");
				// An attribute ending in "01" marks the file read-only. Otherwise the task's
				// permission is left as it was.
				if (attr!=null && attr.toString().endsWith("01")){ /* read-only */
					task.permission = "readonly";
				} 
			} else if (error.equals(-3) 
					|| error.equals(-4)) {
                    status = 4;
			} else {
				// On other errors the type comes from the extension, so "CLIP.MP4" is treated as
				// video and ".jpg" as a photo. Any other extension fails.
				if (task.remoteName.toLowerCase().endsWith(".mp4")) {
					task.video = true;
				} else if (task.remoteName.toLowerCase().endsWith(".jpg")) {
					task.video = false;
				} else {
					status = 4;
				}
			}

			if (status == 4) ; // postTransferResult, and taskQueue shift
			else {
				client.input.skip(client.input.available()); // discard stale data
				
				if (task.thumbnail) { // get IDR
					// Videos request an "idr" frame and photos a "thumb". The reply's size
					// replaces task.size, so the read loop fetches only the thumbnail's bytes.
					result = client.getThumbnail(task.remoteName, task.video ? "idr" : "thumb");
					if (result.get("error").equals(0)){ 
						task.size = Long.parseLong(result.get("size").toString());
					}
					else {
						 // postTransferResult, and taskQueue shift 
						status = 4;
					}					
				} else {
					// Example: size 1000, resuming, local file 1000 bytes, so it reports
					// "downloaded" without requesting anything.
					if (task.size > 0 && task.resume && task.file.length() >= task.size) {
						// file already downloaded
						try {
							fout.close(); 
			                fout = null;  
			            } catch (IOException e) {
			                e.printStackTrace(); 
			            } 
						status = 2;
						if (task.thumbnail) {
							client.callback.postTransferResultFlagged(task.name, task.file, task.remoteName, bytesDone, task.size, task.duration, task.resolution, task.date, task.permission, task.video, "downloaded");
						} else {
							client.callback.postTransferResult(task.name, task.file, task.remoteName, bytesDone, task.size, task.duration, task.resolution, task.date, task.permission, "downloaded");
						}				
						client.taskQueue.remove(task.thumbnail ? (task.remoteName + " s") : task.remoteName);
						client.taskMap.remove(task.thumbnail ? (task.remoteName + " s") : task.remoteName);
						client.currentTask = null;
						client.startNextTransfer();
						return;
					}
					// When resuming, the offset is the local file length. The size in the reply
					// becomes the target that bytesDone is read up to.
					result = client.getFileChunk(task.remoteName, task.resume ? task.file.length() : 0, 0);
					error = result.get("error");
					if (error.equals(0)) {
						task.size = Long.parseLong(result.get("size").toString());
					} else if (error.equals(-12)) { // file not exist
                        status = 6;
					} else {
                        status = 4;
					}
				}
				
				if (status != 4 && status != 6) {
					int read; 
					byte[] buffer = new byte[4096];
					
					if (!task.thumbnail) { 
						// Only whole-file tasks get the once-per-second "downloading" reporter. It
						// stops when status leaves 0 and 1.
						new Thread(new DownloadProgressReporter(this)).start(); // progress thread
					}
					
					status = 1; // transferring
					// Example: resuming with 600 of 1000 bytes, bytesDone starts at 600 and
					// reading continues until it reaches 1000.
					while (bytesDone < task.size) {
						read = client.input.read(buffer, 0, buffer.length);
						// A -1 before the whole file arrived means the camera closed the
						// connection, and the finally block reports that as a failure.
						if (read == -1) {
							status = 4;
							break;
						} else if (isInterrupted() && !task.thumbnail) {
							// Tells the camera to stop sending the file so its stream does not
							// keep pushing data onto the shared socket.
							if (status == 1 && !task.thumbnail) client.cancelGetFile(task.remoteName);
							status = 3;
							break;
						}
						
						fout.write(buffer, 0, read);
						bytesDone += read;
					}
				} 
			}
	    } catch (Exception ex) {
		    ex.printStackTrace();
		    // Checked before status is overwritten, so cancelGetFile runs only when the failure
		    // happened mid-transfer.
		    if (status == 1 && !task.thumbnail) client.cancelGetFile(task.remoteName);
		    status = 4;
	    } finally {
	    	if (fout != null) {
	    		try {
	    			fout.close(); fout = null;
	    		} catch (IOException ex) {
	                ex.printStackTrace();
	    		}
	    	}
	    	
	    	// Exactly one branch below posts the outcome and starts the next task, chosen by
	    	// interruption first and then by status.
	    	if (isInterrupted() && !task.thumbnail) {
				status = 3;
				if (deleteOnStop) task.file.delete();
				if (task.thumbnail) {
					client.callback.postTransferResultFlagged(task.name, task.file, task.remoteName, bytesDone, task.size, task.duration, task.resolution, task.date, task.permission, task.video, "stop");
				} else {
					client.callback.postTransferResult(task.name, task.file, task.remoteName, bytesDone, task.size, task.duration, task.resolution, task.date, task.permission, "stop");
				}
				client.taskQueue.remove(task.thumbnail ? (task.remoteName + " s") : task.remoteName);
				client.taskMap.remove(task.thumbnail ? (task.remoteName + " s") : task.remoteName);
				client.currentTask = null;
				client.startNextTransfer();
	    	} else if (status == 1) { // task completed successfully
				status = 2;
				if (task.thumbnail) {
					client.callback.postTransferResultFlagged(task.name, task.file, task.remoteName, bytesDone, task.size, task.duration, task.resolution, task.date, task.permission, task.video, "downloaded");
				} else {
					client.callback.postTransferResult(task.name, task.file, task.remoteName, bytesDone, task.size, task.duration, task.resolution, task.date, task.permission, "downloaded");
				}				
				client.taskQueue.remove(task.thumbnail ? (task.remoteName + " s") : task.remoteName);
				client.taskMap.remove(task.thumbnail ? (task.remoteName + " s") : task.remoteName);
				client.currentTask = null;
				client.startNextTransfer();
			} else if (status == 4) { // task failed
				if (task.thumbnail) {
					client.callback.postTransferResultFlagged(task.name, task.file, task.remoteName, bytesDone, task.size, task.duration, task.resolution, task.date, task.permission, task.video, "fail");
				} else {
					client.callback.postTransferResult(task.name, task.file, task.remoteName, bytesDone, task.size, task.duration, task.resolution, task.date, task.permission, "fail");
				}				
				client.taskQueue.remove(task.thumbnail ? (task.remoteName + " s") : task.remoteName);
				client.taskMap.remove(task.thumbnail ? (task.remoteName + " s") : task.remoteName);
				client.currentTask = null;
				client.startNextTransfer();
			} else if (status == 6) { // file not exists
				if (task.thumbnail) {
					client.callback.postTransferResultFlagged(task.name, task.file, task.remoteName, bytesDone, task.size, task.duration, task.resolution, task.date, task.permission, task.video, "not_exists");
				} else {
					client.callback.postTransferResult(task.name, task.file, task.remoteName, bytesDone, task.size, task.duration, task.resolution, task.date, task.permission, "not_exists");
				}				
				client.taskQueue.remove(task.thumbnail ? (task.remoteName + " s") : task.remoteName);
				client.taskMap.remove(task.thumbnail ? (task.remoteName + " s") : task.remoteName);
				client.currentTask = null;
				client.startNextTransfer();
			}	    	
	    }
	}	
}
