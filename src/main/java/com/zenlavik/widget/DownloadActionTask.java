package com.zenlavik.widget;

import android.app.Activity;

import com.zenlavik.camera.CameraController;
import com.zenlavik.media.MediaFile;

import java.io.File;

/**
 * Adds one camera file to the download list and starts its transfer. A file already listed is
 * left as it is.
 */
final class DownloadActionTask implements Runnable
{

    DownloadActionTask(Activity act, MediaFile mediafile, boolean flag, int i, boolean flag1)
    {
        file = mediafile;
        overwrite = flag;
        retryCount = i;
        autoStart = flag1;
    }

    @Override
    public void run()
    {
        if (DownloadListDialog.downloadMap.containsKey(file.path))
            return;
        // The name is the "size|time" tag that the completion handler parses, and the transfer is
        // written to a ".tmp" sibling of the local copy.
        DownloadInfo info = new DownloadInfo(file.size + "|" + file.time, new File(file.getDownloadFile().getAbsolutePath() + ".tmp"), file, overwrite, retryCount, autoStart);
        DownloadListDialog.downloadList.add(file.path);
        DownloadListDialog.downloadMap.put(file.path, info);
        file.status = 1;
        CameraController.downloadFile(info.name, info.file, file.path, overwrite, retryCount, autoStart);
        DownloadListDialog.updateButtons();
        if (DownloadListDialog.isShowing())
            DownloadListDialog.instance.adapter.notifyDataSetChanged();
    }

    final MediaFile file;
    final boolean overwrite;
    final int retryCount;
    final boolean autoStart;
}
