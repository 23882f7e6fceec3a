/*
 * Turns a click on the dialog's positive button into an OnSelectListener call and may close this
 * dialog after it.
 */
package com.zenlavik.widget;

import android.content.DialogInterface;
import android.view.View;

class PositiveClickListener
    implements View.OnClickListener
{

    PositiveClickListener(PickerDialog pickerdialog, OnSelectListener onselectlistener, boolean flag)
    {
        dialog = pickerdialog;
        listener = onselectlistener;
        dismissOnClick = flag;
    }

    @Override
    public void onClick(View view)
    {
        // The listener always runs first, with the fixed index BUTTON_POSITIVE. It is called
        // without a null check, and dismissal follows only if requested.
        listener.onSelect(dialog, DialogInterface.BUTTON_POSITIVE);
        if (dismissOnClick && dialog.isDialogShown())
            dialog.dismiss();
    }

    final PickerDialog dialog;
    final OnSelectListener listener;
    /**
     * When false, the dialog stays open and closing it is left to the listener. Listeners receive
     * DialogInterface.BUTTON_POSITIVE, which is -1, as their index.
     */
    final boolean dismissOnClick;
}
