/*
 * Posts ShowDialogUiTask to the UI thread with this task's dialog and SSID; the task does no other
 * work and may be run from any thread.
 */
package com.zenlavik;

import com.zenlavik.widget.PickerDialog;

class ShowDialogTask implements Runnable
{
    final MainActivity activity;
    final PickerDialog dialog;
    final String ssid;

    ShowDialogTask(MainActivity activity, PickerDialog dialog, String ssid) {
        this.activity = activity;
        this.dialog = dialog;
        this.ssid = ssid;
    }

    @Override
    public void run() {
        activity.runOnUiThread( new ShowDialogUiTask(this) );
    }
}
