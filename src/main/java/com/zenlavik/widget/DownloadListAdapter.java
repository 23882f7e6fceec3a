/*
 * Feeds the download dialog's ListView from two static collections on DownloadListDialog:
 * downloadList gives the row order as keys, and downloadMap maps each key to its DownloadInfo.
 * Each row shows the file name, byte progress, and a status with pause and cancel icons. The
 * cancel icon gets a DeleteClickListener and the pause icon a PauseResumeClickListener, both built
 * anew on each bind. Rows are reused through a DownloadItemHolder kept as the view tag.
 */
package com.zenlavik.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlavik.media.MediaFile;
import com.zenlavik.eeyelog.R;

class DownloadListAdapter extends BaseAdapter {
    final DownloadListDialog owner;

    DownloadListAdapter(DownloadListDialog ownerDialog) {
        owner = ownerDialog;
    }

    @Override
    public int getCount() {
        // The count follows downloadList, so every key in it must also be in downloadMap, or
        // getView fails on the null entry.
        return DownloadListDialog.downloadList.size();
    }

    @Override
    public Object getItem(int position) {
        return DownloadListDialog.downloadList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever an earlier entry is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String key = DownloadListDialog.downloadList.get(position);
        DownloadInfo info = DownloadListDialog.downloadMap.get(key);
        MediaFile task = info.task;

        DownloadItemHolder item;
        if (convertView == null) {
            // A new row is inflated, scaled by the dialog's rowScaler, and its child views are
            // cached in a holder stored as the tag, so reused rows skip findViewById.
            item = new DownloadItemHolder(owner);
            convertView = LayoutInflater.from(owner.activity).inflate(R.layout.adapter_downloaditem, null);
            owner.rowScaler.scaleView(convertView);
            item.nameText = (TextView) convertView.findViewById(R.id.txt_name);
            item.progressText = (TextView) convertView.findViewById(R.id.txt_progress);
            item.statusText = (TextView) convertView.findViewById(R.id.txt_status);
            item.pauseImage = (ImageView) convertView.findViewById(R.id.img_pause);
            item.cancelImage = (ImageView) convertView.findViewById(R.id.img_cancel);
            item.progressBar = (ProgressBar) convertView.findViewById(R.id.pb);
            convertView.setTag(item);
        } else item = (DownloadItemHolder) convertView.getTag();
        // Rebound on every call because a reused row may have shown another entry.
        // StatusUpdateTask finds rows by this task's path.
        item.task = task;

        item.nameText.setText(task.name);

        // The percentage is computed in long arithmetic before the cast: 512 of 2048 bytes gives
        // 51200 / 2048 = 25. A size of 0 or less means the total is not known yet, so the bar is
        // shown full with ??? as the total.
        if (item.task.size > 0) {
            int p = (int) (task.sizeNow * 100 / task.size);
            item.progressText.setText(owner.formatSize(task.sizeNow) + "/" + owner.formatSize(task.size) + " (" + p + "%)");
            item.progressBar.setProgress(p);
        } else {
            item.progressText.setText(owner.formatSize(task.sizeNow) + "/" + " ???");
            item.progressBar.setProgress(100);
        }

        // Status codes: 1 waiting, 2 downloading, 3 downloaded, 4 stopped, 6 source missing
        if (task.status == 1) {
            item.statusText.setText(owner.activity.getString(R.string.item_file_wait_download));
            item.pauseImage.setImageResource(R.drawable.download_pause);
            item.pauseImage.setVisibility(View.VISIBLE);
            item.cancelImage.setVisibility(View.VISIBLE);
        } else if (task.status == 2) {
            item.statusText.setText(owner.activity.getString(R.string.item_file_downloading));
            item.pauseImage.setImageResource(R.drawable.download_pause);
            item.pauseImage.setVisibility(View.VISIBLE);
            item.cancelImage.setVisibility(View.VISIBLE);
        } else if (task.status == 3) {
            item.statusText.setText(owner.activity.getString(R.string.item_file_downloaded));
            item.pauseImage.setVisibility(View.INVISIBLE);
            item.cancelImage.setVisibility(View.INVISIBLE);
        } else if (task.status == 4) {
            item.statusText.setText(owner.activity.getString(R.string.item_file_download_stop));
            item.pauseImage.setImageResource(R.drawable.download_start);
            item.pauseImage.setVisibility(View.VISIBLE);
            item.cancelImage.setVisibility(View.VISIBLE);
        } else if (task.status == 6) {
            item.statusText.setText(owner.activity.getString(R.string.item_file_not_exist));
            item.pauseImage.setVisibility(View.INVISIBLE);
            item.cancelImage.setVisibility(View.VISIBLE);
        } else {
            // Any other code, including 5, is shown as unknown, with only the cancel icon.
            item.statusText.setText(owner.activity.getString(R.string.item_file_unknown));
            item.pauseImage.setVisibility(View.INVISIBLE);
            item.cancelImage.setVisibility(View.VISIBLE);
        }

        // Listeners are set on each bind rather than once per row, because a reused row must act
        // on the entry it now shows; the delete listener keeps this position for removal.
        item.cancelImage.setOnClickListener(new DeleteClickListener(this, task, position, key));
        item.pauseImage.setOnClickListener(new PauseResumeClickListener(this, task, item, info));
        return convertView;
    }
}
