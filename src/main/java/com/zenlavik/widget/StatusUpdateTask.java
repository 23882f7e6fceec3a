/*
 * Applies one progress report to the download list. The report map carries a source path, a status
 * word, and total and current byte counts. The first DownloadInfo whose task path matches gets its
 * sizes and numeric status updated. If the dialog is showing, the visible row bound to that path
 * is redrawn with the same text, bar and icon rules as DownloadListAdapter.getView.
 */
package com.zenlavik.widget;

import android.view.View;

import com.zenlavik.MainActivity;
import com.zenlavik.eeyelog.R;

import java.util.HashMap;

final class StatusUpdateTask implements Runnable {
    final HashMap values;

    StatusUpdateTask(HashMap values) {
        this.values = values;
    }

    @Override
    public void run() {
        // Nothing is touched once MainActivity is finishing.
        if (!MainActivity.instance.isFinishing()) {
            String srcPath = (String) values.get("srcPath");
            String status = (String) values.get("status");
            // The counts are unboxed from Long, so the map must hold Long values under these keys;
            // an absent key throws on unboxing.
            long sizeAll = (Long) values.get("sizeAll");
            long sizeNow = (Long) values.get("sizeNow");
            // Status codes: 2 downloading, 3 downloaded, 4 stopped, 5 unknown, 6 source missing
            for (DownloadInfo info : DownloadListDialog.downloadMap.values()) {
                if (!info.task.path.equals(srcPath)) continue;
                // A total of 0 leaves the known size unchanged, so a report without a total does
                // not reset the bar to unknown.
                if (sizeAll != 0) info.task.size = sizeAll;
                info.task.sizeNow = sizeNow;

                // Every status word except downloading also refreshes the dialog buttons; an
                // unrecognised word becomes 5.
                if (status.equals("downloading"))
                    info.task.status = 2;
                else if (status.equals("downloaded")) {
                    info.task.status = 3;
                    DownloadListDialog.updateButtons();
                } else if (status.equals("stop")) {
                    info.task.status = 4;
                    DownloadListDialog.updateButtons();
                } else if (status.equals("not_exists")) {
                    info.task.status = 6;
                    DownloadListDialog.updateButtons();
                } else {
                    info.task.status = 5;
                    DownloadListDialog.updateButtons();
                }

                // Only the first matching entry is updated.
                break;
            }

            // Only rows currently attached to the ListView are checked; off-screen entries pick up
            // the new values when getView binds them.
            if (DownloadListDialog.isShowing()) {
                for (int i = 0; i < DownloadListDialog.instance.downloadListView.getChildCount(); ++i) {
                    View view = DownloadListDialog.instance.downloadListView.getChildAt(i);
                    DownloadItemHolder h = (DownloadItemHolder) view.getTag();
                    // Rows are matched through the task the adapter stored in the holder. That is
                    // the same MediaFile held in downloadMap, so h.task already carries the new
                    // sizes and status.
                    if (h != null && h.task.path.equals(srcPath)) {
                        if (h.task.size > 0) {
                            int p = (int) (h.task.sizeNow * 100 / h.task.size);
                            h.progressText.setText(DownloadListDialog.instance.formatSize(h.task.sizeNow) + "/" + DownloadListDialog.instance.formatSize(h.task.size) + " (" + p + "%)");
                            h.progressBar.setProgress(p);
                        } else {
                            h.progressText.setText(DownloadListDialog.instance.formatSize(h.task.sizeNow) + "/" + " ???");
                            h.progressBar.setProgress(100);
                        }

                        // Unlike getView, there is no waiting (1) branch here; the codes set above
                        // run from 2 to 6, and 5 falls to unknown.
                        if (h.task.status == 2) {
                            h.statusText.setText(DownloadListDialog.instance.activity.getString(R.string.item_file_downloading));
                            h.pauseImage.setImageResource(R.drawable.download_pause);
                            h.pauseImage.setVisibility(View.VISIBLE);
                            h.cancelImage.setVisibility(View.VISIBLE);
                        } else if (h.task.status == 3) {
                            h.statusText.setText(DownloadListDialog.instance.activity.getString(R.string.item_file_downloaded));
                            h.pauseImage.setVisibility(View.INVISIBLE);
                            h.cancelImage.setVisibility(View.INVISIBLE);
                        } else if (h.task.status == 4) {
                            h.statusText.setText(DownloadListDialog.instance.activity.getString(R.string.item_file_download_stop));
                            h.pauseImage.setImageResource(R.drawable.download_start);
                            h.pauseImage.setVisibility(View.VISIBLE);
                            h.cancelImage.setVisibility(View.VISIBLE);
                        } else if (h.task.status == 6) {
                            h.statusText.setText(DownloadListDialog.instance.activity.getString(R.string.item_file_not_exist));
                            h.pauseImage.setVisibility(View.INVISIBLE);
                            h.cancelImage.setVisibility(View.VISIBLE);
                        } else {
                            h.statusText.setText(DownloadListDialog.instance.activity.getString(R.string.item_file_unknown));
                            h.pauseImage.setVisibility(View.INVISIBLE);
                            h.cancelImage.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
            }
        }
    }
}
