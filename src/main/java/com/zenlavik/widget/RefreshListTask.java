/*
 * Holds no state; it reaches the activity and the download list only through static members.
 */
package com.zenlavik.widget;

import com.zenlavik.MainActivity;

/**
 * Redraws the download list, if it is shown, and its buttons.
 */
final class RefreshListTask implements Runnable
{

    @Override
    public void run()
    {
        if (!MainActivity.instance.isFinishing())
        {
            // The adapter is told of changes only while the dialog shows; the buttons are updated
            // either way.
            if (DownloadListDialog.isShowing())
                DownloadListDialog.instance.adapter.notifyDataSetChanged();
            DownloadListDialog.updateButtons();
        }
    }
}
