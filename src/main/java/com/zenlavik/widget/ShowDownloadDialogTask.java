/*
 * Builds a new download list dialog, stores it as the shared instance and shows it, unless the
 * main activity is finishing.
 */
package com.zenlavik.widget;

import android.app.Activity;

import com.zenlavik.MainActivity;

final class ShowDownloadDialogTask implements Runnable
{

    ShowDownloadDialogTask(Activity act)
    {
        activity = act;
    }

    @Override
    public void run()
    {
        if (!MainActivity.instance.isFinishing())
        {
            DownloadListDialog.instance = new DownloadListDialog(activity);
            DownloadListDialog.instance.show();
        }
    }

    final Activity activity;
}
