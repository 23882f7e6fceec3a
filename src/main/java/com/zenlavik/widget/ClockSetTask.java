/*
 * Sends the phone's current time to the camera as its clock, on a thread started by
 * ClockSetListener. On success it stores clockAutoSet as true and refreshes the live view and side
 * menu. On failure it refreshes only the live view. Either way the host dialog shows a result
 * message.
 */
package com.zenlavik.widget;

import android.content.SharedPreferences;

import com.zenlavik.LiveFragment;
import com.zenlavik.MyApplication;
import com.zenlavik.SideMenuFragment;
import com.zenlavik.camera.CameraController;
import com.zenlavik.eeyelog.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

class ClockSetTask implements Runnable
{

    ClockSetTask(ClockSetListener clocksetlistener)
    {
        listener = clocksetlistener;
    }

    @Override
    public void run()
    {
        // The live view is reloaded before the camera call and refreshed on both paths afterward.
        LiveFragment.reloadLive();
        // Success means the reply's error entry equals Integer 0. Locale.US keeps the "yyyy-MM-dd
        // HH:mm:ss" digits Western whatever the device locale is.
        if (CameraController.setParam("camera_clock", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).format(Calendar.getInstance().getTime())).get("error").equals(Integer.valueOf(0)))
        {
            SharedPreferences sharedpreferences1 = MyApplication.getPreferences();
            // SyncTimeTask writes false here for a hand-picked time, so the flag tells the two
            // paths apart.
            sharedpreferences1.edit().putBoolean("clockAutoSet", true).commit();
            LiveFragment.refreshLive();
            SideMenuFragment.refreshMenu(true);
            listener.host.showMessage(listener.host.context.getString(R.string.msg_setting_success));
            return;
        } else
        {
            LiveFragment.refreshLive();
            listener.host.showMessage(listener.host.context.getString(R.string.msg_setting_fail));
            return;
        }
    }

    final ClockSetListener listener;
}
