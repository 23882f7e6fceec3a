/*
 * Handles a picker choice that removes every entry no longer waiting or downloading from both
 * download collections. It then refreshes the list and closes the dialog when nothing is left.
 */
package com.zenlavik.widget;

import android.content.DialogInterface;

import com.zenlavik.media.MediaFile;

class RemoveFinishedListener implements OnSelectListener {
    final DownloadListDialog owner;

    RemoveFinishedListener(DownloadListDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onSelect(PickerDialog dialog, int which) {
        // Keep only entries that are downloading (2) or waiting (1)
        for (int i = 0; i < DownloadListDialog.downloadList.size(); ) {
            String key = DownloadListDialog.downloadList.get(i);
            MediaFile task = DownloadListDialog.downloadMap.get(key).task;
            if (task.status != 2 &&
                    task.status != 1) {
                // Removal shifts the later keys down, so i advances only when an entry is kept.
                // Here the entry is removed by key, unlike DeleteClickListener, which removes by
                // position.
                DownloadListDialog.downloadList.remove(key);
                DownloadListDialog.downloadMap.remove(key);
            } else i++;
        }
        owner.adapter.notifyDataSetChanged();
        // The neutral button stays enabled only while the list has entries.
        owner.findButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(DownloadListDialog.downloadList.size() > 0);

        if (DownloadListDialog.downloadList.size() == 0)
            DownloadListDialog.close();
    }
}
