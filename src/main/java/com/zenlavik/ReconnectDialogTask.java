/*
 * Shows a non-cancelable reconnect dialog with the given title and message; the reconnect button
 * sits in the negative slot and cancel in the positive one, and both listeners read this task's
 * ssid and retry.
 */
package com.zenlavik;

import com.zenlavik.eeyelog.R;
import com.zenlavik.widget.PickerDialog;

class ReconnectDialogTask implements Runnable
{
    final MainActivity activity;
    final String title;
    final String message;
    final String ssid;
    final boolean retry;

    ReconnectDialogTask(MainActivity activity, String title, String message, String ssid, boolean retry) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.ssid = ssid;
        this.retry = retry;
    }

    @Override
    public void run() {
        // Skipped while the activity is finishing, so no dialog opens over a closing activity.
        if ( !activity.isFinishing() )
            new PickerDialog(activity)
                .setCancelableFlag( false )
                .setTitleText( title )
                .setMessageText( message )
                .setNegativeAction( activity.getString( R.string.btn_reconnect ), new ReconnectOkListener(this), true )
                .setPositiveAction( activity.getString( R.string.btn_cancel ), new ReconnectCancelListener(this), true )
                .show();
    }
}
