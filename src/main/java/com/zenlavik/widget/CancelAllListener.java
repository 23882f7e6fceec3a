package com.zenlavik.widget;

import com.zenlavik.camera.CameraController;

/**
 * Picker action that stops all unfinished downloads.
 */
class CancelAllListener implements OnSelectListener {
    final DownloadListDialog owner;

    CancelAllListener(DownloadListDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onSelect(PickerDialog dialog, int which) {
        // Sent once with a null path, unlike the per-file stop that uses the path.
        CameraController.cancelFileTransfer(null, false);
        // Everything not downloaded (3) or unknown (5) becomes stopped (4)
        for (DownloadInfo info : DownloadListDialog.downloadMap.values())
            if (info.task.status != 3 && info.task.status != 5)
                info.task.status = 4;

        // Redraws the rows and the buttons so they show the new statuses.
        owner.adapter.notifyDataSetChanged();
        DownloadListDialog.updateButtons();
    }
}
