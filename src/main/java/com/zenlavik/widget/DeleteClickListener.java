/*
 * Handles a tap on a download row's cancel icon. It stops that file's transfer by path, drops the
 * entry from both the ordered key list and the map, and then refreshes the list and the dialog
 * buttons.
 */
package com.zenlavik.widget;

import android.view.View;

import com.zenlavik.media.MediaFile;
import com.zenlavik.camera.CameraController;

class DeleteClickListener implements View.OnClickListener {
    final DownloadListAdapter adapter;
    final MediaFile task;
    final int position;
    final String key;

    DeleteClickListener(DownloadListAdapter listAdapter, MediaFile file, int itemPosition, String itemKey) {
        adapter = listAdapter;
        task = file;
        position = itemPosition;
        key = itemKey;
    }

    @Override
    public void onClick(View _view) {
        CameraController.cancelFileTransfer(task.path, true);
        // The position is the one captured when the row was last bound, so the entry is removed by
        // index here, not by key.
        DownloadListDialog.downloadList.remove(position);
        DownloadListDialog.downloadMap.remove(key);
        adapter.owner.adapter.notifyDataSetChanged();
        DownloadListDialog.updateButtons();

        // Once the last entry is gone, the dialog is closed.
        if (DownloadListDialog.downloadList.size() == 0)
            DownloadListDialog.close();
    }
}
