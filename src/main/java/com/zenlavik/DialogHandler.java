/*
 * Handler for messages aimed at the main activity's progress dialog; message 0 adds a cancel
 * button to that dialog when it is showing.
 */
package com.zenlavik;

import android.os.Handler;
import android.os.Message;

import com.zenlavik.eeyelog.R;

class DialogHandler extends Handler
{
    final MainActivity activity;

    DialogHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage( Message msg ) {
        // Messages arriving after the activity starts finishing are dropped, so no dialog is
        // touched during teardown.
        if ( activity.isFinishing() )
            return;

        switch ( msg.what ) {
            case 0:
                if ( activity.progressDialog != null && activity.progressDialog.isDialogShown() )
                    activity.progressDialog.setNegativeAction( activity.getString( R.string.btn_cancel ),
                            new CancelClickListener(this), true );
                break;
        }
    }
}
