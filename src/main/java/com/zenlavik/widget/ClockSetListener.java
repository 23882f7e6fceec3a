/*
 * Acts on confirming the clock setting, and only when the camera reports nothing running. Index 0
 * sends the phone's current time to the camera on a background thread through ClockSetTask. Index
 * 1 opens a date picker; the date then flows through DateChangeListener and TimePickListener into
 * one shared Calendar. Any other index, or a busy camera, does nothing.
 */
package com.zenlavik.widget;

import android.app.Activity;
import android.text.format.DateUtils;

import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;

import java.util.Calendar;

class ClockSetListener implements OnSelectListener
{

    ClockSetListener(SettingDialog settingdialog, Activity activity1)
    {
        host = settingdialog;
        activity = activity1;
    }

    @Override
    public void onSelect(PickerDialog pickerdialog, int i)
    {
        // The branch comes from the host's selectedIndex, not from the i argument.
        if (CameraStatus.isNothingRunning(true))
            if (host.selectedIndex == 0)
            {
                (new Thread(new ClockSetTask(this))).start();
            } else
            if (host.selectedIndex == 1)
            {
                // This one Calendar starts at the current time and goes to both listeners, so the
                // date picked here carries into the time picker that follows.
                Calendar calendar = Calendar.getInstance();
                String s = DateUtils.formatDateTime(pickerdialog.getContext(), calendar.getTimeInMillis(), 98326);
                (new PickerDialog(activity)).setTitleText(s).setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DateChangeListener(this, calendar)).setNegativeAction(host.context.getString(R.string.btn_ok), new TimePickListener(this, calendar), true).setPositiveAction(host.context.getString(R.string.btn_cancel), null, true).show();
            }
    }

    final SettingDialog host;
    final Activity activity;
}
