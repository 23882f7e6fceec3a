/*
 * Calls LiveFragment.getLiveFragment(false) only when the main activity is not finishing and the
 * file list fragment is both showing and in camera mode.
 */
package com.zenlavik.widget;

import com.zenlavik.FileListFragment;
import com.zenlavik.LiveFragment;
import com.zenlavik.MainActivity;

class RefreshTask implements Runnable
{

    RefreshTask(FormatSdTask formatsdtask)
    {
        task = formatsdtask;
    }

    @Override
    public void run()
    {
        if (!MainActivity.instance.isFinishing() && FileListFragment.isFragmentShowing() && FileListFragment.isCameraModeActive())
            LiveFragment.getLiveFragment(false);
    }

    final FormatSdTask task;
}
