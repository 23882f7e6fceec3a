/*
 * Sends the date and time chosen in the pickers to the camera as its clock, on a thread started by
 * TimeConfirmListener. On success it stores clockAutoSet as false, refreshes the live view and
 * side menu and reports success. Otherwise it refreshes the live view and reports failure.
 */
package com.zenlavik.widget;

import android.content.SharedPreferences;

import com.zenlavik.LiveFragment;
import com.zenlavik.MyApplication;
import com.zenlavik.SideMenuFragment;
import com.zenlavik.camera.CameraController;
import com.zenlavik.eeyelog.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

class SyncTimeTask implements Runnable
{

    SyncTimeTask(TimeConfirmListener timeconfirmlistener)
    {
        listener = timeconfirmlistener;
    }

    @Override
    public void run()
    {
        LiveFragment.reloadLive();
        // This Calendar is the one ClockSetListener created and the date and time listeners
        // edited, so it holds the picked values with seconds at zero.
        if (CameraController.setParam("camera_clock", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).format(listener.parent.calendar.getTime())).get("error").equals(Integer.valueOf(0)))
        {
            SharedPreferences sharedpreferences = MyApplication.getPreferences();
            sharedpreferences.edit().putBoolean("clockAutoSet", false).commit();
            LiveFragment.refreshLive();
            SideMenuFragment.refreshMenu(true);
            // The host dialog sits two parents up: first TimePickListener, then ClockSetListener.
            listener.parent.parent.host.showMessage(listener.parent.parent.host.context.getString(R.string.msg_setting_success));
            return;
        } else
        {
            LiveFragment.refreshLive();
            listener.parent.parent.host.showMessage(listener.parent.parent.host.context.getString(R.string.msg_setting_fail));
            return;
        }
    }

    final TimeConfirmListener listener;
}
