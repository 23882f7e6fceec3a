/*
 * Toggles one download row between stopped and active. Resuming requeues the file through
 * CameraController.downloadFile with the arguments kept in its DownloadInfo; stopping cancels the
 * transfer by path. The row's text and icon are changed in place rather than by rebinding the
 * list.
 */
package com.zenlavik.widget;

import android.view.View;

import com.zenlavik.media.MediaFile;
import com.zenlavik.camera.CameraController;
import com.zenlavik.eeyelog.R;

class PauseResumeClickListener implements View.OnClickListener {
    final DownloadListAdapter adapter;
    final MediaFile task;
    final DownloadItemHolder holder;
    final DownloadInfo info;

    PauseResumeClickListener(DownloadListAdapter listAdapter, MediaFile file, DownloadItemHolder itemHolder, DownloadInfo downloadInfo) {
        adapter = listAdapter;
        task = file;
        holder = itemHolder;
        info = downloadInfo;
    }

    @Override
    public void onClick(View _view) {
        // Stopped (4) resumes as waiting (1); downloading (2) or waiting (1) stops
        if (task.status == 4) {
            // The status changes before the request, so the row and buttons show waiting at once.
            // A status other than 1, 2 or 4 makes the click do nothing.
            task.status = 1;
            holder.statusText.setText(adapter.owner.activity.getString(R.string.item_file_wait_download));
            // Resuming issues a fresh download request with the saved name, target file, overwrite
            // flag, retry count and auto-start flag.
            CameraController.downloadFile(info.name, info.file, info.task.path, info.overwrite, info.retryCount, info.autoStart);
            holder.pauseImage.setImageResource(R.drawable.download_pause);
            DownloadListDialog.updateButtons();
        } else if (task.status == 2 ||
                task.status == 1) {
            task.status = 4;
            holder.statusText.setText(adapter.owner.activity.getString(R.string.item_file_download_stop));
            CameraController.cancelFileTransfer(task.path, false);
            holder.pauseImage.setImageResource(R.drawable.download_start);
            DownloadListDialog.updateButtons();
        }
    }
}
