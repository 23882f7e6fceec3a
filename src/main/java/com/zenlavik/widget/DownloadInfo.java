/*
 * Holds one queued download: the arguments that PauseResumeClickListener passes back to
 * CameraController.downloadFile on resume, plus the MediaFile whose status and sizes the list
 * displays.
 */
package com.zenlavik.widget;

import com.zenlavik.media.MediaFile;

import java.io.File;

class DownloadInfo {
    public String name;
    public File file;
    public MediaFile task;
    public boolean overwrite;
    public int retryCount;
    public boolean autoStart;

    public DownloadInfo(String name, File file, MediaFile task, boolean overwrite, int retryCount, boolean autoStart) {
        this.name = name;
        this.file = file;
        this.task = task;
        this.overwrite = overwrite;
        this.retryCount = retryCount;
        this.autoStart = autoStart;
    }
}
