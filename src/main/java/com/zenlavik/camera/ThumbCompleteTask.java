/*
 * Runs after a thumbnail download finishes and moves the downloaded file to the thumbnail location
 * of a MediaFile. A tag of the form "size|time" describes a camera file. The tag "tempThumb"
 * instead fills the shared CameraSettings.tempThumb from the sizeAll and srcDate entries. In both
 * cases it copies the optional resolution and duration, updates the info, marks the file when
 * isIdr is true, creates the folder if needed and broadcasts the source path. Any other tag is
 * ignored.
 */
package com.zenlavik.camera;

import android.content.Intent;

import com.zenlavik.media.MediaFile;
import com.zenlavik.video.VideoUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;

class ThumbCompleteTask implements Runnable {
    final CameraListener owner;
    final HashMap notification;

    ThumbCompleteTask(CameraListener owner, HashMap notification) {
        this.owner = owner;
        this.notification = notification;
    }

    public void run() {
        String tag = (String) notification.get("tag");
        final String srcPath = (String) notification.get("srcPath");
        if (tag.contains("|")) {
            // For "500|1000", meta[0] is size 500 and meta[1] is time 1000. A non-numeric part
            // makes Long.parseLong throw, which ends this run.
            String[] meta = tag.split("\\|");
            final long srcTime = Long.parseLong(meta[1]);
            final long srcSize = Long.parseLong(meta[0]);
            MediaFile file = new MediaFile(srcPath, srcSize, srcTime);
            // resolution and duration are optional. srcDuration must be an Integer because of the
            // cast.
            if (notification.containsKey("srcResolution"))
                file.resolution = (String) notification.get("srcResolution");
            if (notification.containsKey("srcDuration"))
                file.duration = (Integer) notification.get("srcDuration");
            // updateInfo is called only after the optional resolution and duration have been
            // copied in.
            file.updateInfo();
            File destFile = (File) notification.get("destFile");
            Boolean isIdr = (Boolean) notification.get("isIdr");
            // A null isIdr counts as false, so only an explicit true marks the file.
            if (isIdr != null && isIdr)
                VideoUtils.markIdr(destFile);
            // The thumbnail's folder is the path up to its last "/". It is created with mkdirs,
            // when missing, before the rename.
            File destFolder = new File(file.getThumbnailFile().getAbsolutePath().substring(0, file.getThumbnailFile().getAbsolutePath().lastIndexOf("/")));
            if (!destFolder.exists())
                destFolder.mkdirs();
            destFile.renameTo(file.getThumbnailFile());
            CameraController.context.sendBroadcast(new Intent("BROADCAST_FLASH_FILE_INFO").putExtra("srcPath", srcPath));
        } else if (tag.equals("tempThumb")) {
            // A missing sizeAll or srcDate leaves size or time at 0. sizeAll must be a Long
            // because of the cast.
            long srcSize = 0;
            if (notification.containsKey("sizeAll"))
                srcSize = (Long) notification.get("sizeAll");
            long srcTime = 0;
            if (notification.containsKey("srcDate")) {
                try {
                    // srcDate is parsed as "yyyy-MM-dd HH:mm:ss" in the device's default time
                    // zone. A parse failure is printed and time stays 0.
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    srcTime = sf.parse((String) notification.get("srcDate")).getTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // tempThumb is a shared static field. It is replaced on each tempThumb notification
            // and then filled in place.
            CameraSettings.tempThumb = new MediaFile(srcPath, srcSize, srcTime);
            if (notification.containsKey("srcResolution"))
                CameraSettings.tempThumb.resolution = (String) notification.get("srcResolution");
            if (notification.containsKey("srcDuration"))
                CameraSettings.tempThumb.duration = (Integer) notification.get("srcDuration");
            CameraSettings.tempThumb.updateInfo();
            File destFile = (File) notification.get("destFile");
            Boolean isIdr = (Boolean) notification.get("isIdr");
            if (isIdr != null && isIdr)
                VideoUtils.markIdr(destFile);
            File destFolder = new File(CameraSettings.tempThumb.getThumbnailFile().getAbsolutePath().substring(0, CameraSettings.tempThumb.getThumbnailFile().getAbsolutePath().lastIndexOf("/")));
            if (!destFolder.exists())
                destFolder.mkdirs();
            destFile.renameTo(CameraSettings.tempThumb.getThumbnailFile());
            // Both branches broadcast the same action with srcPath that DownloadCompleteTask uses.
            CameraController.context.sendBroadcast(new Intent("BROADCAST_FLASH_FILE_INFO").putExtra("srcPath", srcPath));
        }
    }
}
