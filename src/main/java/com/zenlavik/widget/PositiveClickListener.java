package com.zenlavik.widget;

import android.view.View;

class ButtonClickListener
    implements View.OnClickListener
{

    ButtonClickListener(PickerDialog pickerdialog, OnSelectListener onselectlistener, boolean flag)
    {
        dialog = pickerdialog;
        listener = onselectlistener;
        dismissOnClick = flag;
    }

    @Override
    public void onClick(View view)
    {
        // The listener always runs first, with -1 as the index. It is called without a null check,
        // and dismissal follows only if requested.
        listener.onSelect(dialog, -1);
        if (dismissOnClick && dialog.isDialogShown())
            dialog.dismiss();
    }

    final PickerDialog dialog;
    final OnSelectListener listener;
    final boolean dismissOnClick;
}
