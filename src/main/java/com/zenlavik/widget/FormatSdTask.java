/*
 * Asks the camera to format its card and reports the result through the SettingDialog reached via
 * listener.host. The live view calls wrap the request on both branches. Only on success is the
 * side menu refreshed and a RefreshTask handed to the main thread.
 */
package com.zenlavik.widget;

import com.zenlavik.LiveFragment;
import com.zenlavik.SideMenuFragment;
import com.zenlavik.camera.CameraController;
import com.zenlavik.eeyelog.R;

class FormatSdTask implements Runnable
{

    FormatSdTask(FormatSdListener formatsdlistener)
    {
        listener = formatsdlistener;
    }

    @Override
    public void run()
    {
        // reloadLive precedes the request. The equals(Integer.valueOf(0)) test below is true only
        // for an Integer 0, so a 0 of any other numeric type counts as failure.
        LiveFragment.reloadLive();
        // formatCard reports success with an error of 0.
        if (CameraController.formatCard().get("error").equals(Integer.valueOf(0)))
        {
            LiveFragment.refreshLive();
            SideMenuFragment.refreshMenu(true);
            listener.host.showMessage(listener.host.context.getString(R.string.msg_setting_success));
            // The follow-up refresh touches fragments, so it is handed to the main thread instead
            // of running on this worker thread.
            listener.host.runOnMainThread(new RefreshTask(this));
            return;
        } else
        {
            LiveFragment.refreshLive();
            listener.host.showMessage(listener.host.context.getString(R.string.msg_setting_fail));
            return;
        }
    }

    final FormatSdListener listener;
}
