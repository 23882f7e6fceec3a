package com.zenlavik.control;

/**
 * Polls the download's fields from a separate thread. It ends at the first status other than 0 or
 * 1, at most one second late.
 */
class DownloadProgressReporter implements Runnable {
	final DownloadThread download;
	
	DownloadProgressReporter(DownloadThread download1) { download = download1; }
	
	@Override
	public void run() {
		try {
			while(download.status == 1 || download.status == 0) {
				// Always uses the unflagged callback, matching DownloadThread, which starts this
				// only for whole-file tasks.
				download.client.callback.postTransferResult(download.task.name, download.task.file, download.task.remoteName, download.bytesDone, download.task.size, download.task.duration, download.task.resolution, download.task.date, download.task.permission, "downloading");
				Thread.sleep(1000);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
