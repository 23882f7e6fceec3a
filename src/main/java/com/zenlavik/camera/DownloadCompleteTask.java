/*
 * Runs after a file download finishes. It parses size and time from the notification's tag, moves
 * the downloaded file to its cache or download location, saves its record with the tag's time and
 * broadcasts the source path.
 */
package com.zenlavik.camera;

import android.content.Intent;

import com.zenlavik.SideMenuFragment;
import com.zenlavik.media.MediaFile;

import java.io.File;
import java.util.HashMap;

class DownloadCompleteTask implements Runnable {
    final CameraListener owner;
    final HashMap notification;

    DownloadCompleteTask(CameraListener owner, HashMap notification) {
        this.owner = owner;
        this.notification = notification;
    }

    public void run() {
        String tag = (String) notification.get("tag");
        final String srcPath = (String) notification.get("srcPath");
        // The tag carries "size|time", optionally followed by "|cache".
        if (tag.contains("|")) {
            // For a tag "500|1000|cache", meta[0] gives size 500 and meta[1] gives time 1000, and
            // the "|cache" suffix selects the cache file instead of the download file.
            String[] meta = tag.split("\\|");
            final long srcTime = Long.parseLong(meta[1]);
            final long srcSize = Long.parseLong(meta[0]);
            MediaFile sFile = new MediaFile(srcPath, srcSize, srcTime);
            File mFile = (tag.contains("|cache")) ? sFile.getCacheFile() : sFile.getDownloadFile();
            File destFile = (File) notification.get("destFile");
            // The parent folder is the path up to the last "/". The side menu is refreshed only
            // when that folder had to be created.
            File destFolder = new File(mFile.getAbsolutePath().substring(0, mFile.getAbsolutePath().lastIndexOf("/")));
            if (!(destFolder.exists())) {
                destFolder.mkdirs();
                SideMenuFragment.refreshMenu(false);
            }
            // The move happens before a MediaFile is built from the destination and saved with the
            // tag's time; the broadcast comes last.
            destFile.renameTo(mFile);
            MediaFile file = new MediaFile(mFile);
            file.time=srcTime;
            file.save(false);
            CameraController.context.sendBroadcast(new Intent("BROADCAST_FLASH_FILE_INFO").putExtra("srcPath", srcPath));
        }
    }
}
