package com.zenlavik.widget;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlavik.media.MediaFile;

/**
 * Caches a download row's child views and the entry it shows in the row's tag.
 */
class DownloadItemHolder
{

    DownloadItemHolder(DownloadListDialog downloadlistdialog)
    {
        dialog = downloadlistdialog;
    }

    final DownloadListDialog dialog;
    MediaFile task;
    TextView nameText;
    TextView progressText;
    TextView statusText;
    ImageView pauseImage;
    ImageView cancelImage;
    ProgressBar progressBar;
}
