package com.zenlavik.widget;

import android.view.View;

class DismissClickListener
    implements View.OnClickListener
{

    DismissClickListener(PickerDialog pickerdialog, boolean flag)
    {
        dialog = pickerdialog;
        dismissOnClick = flag;
    }

    @Override
    public void onClick(View view)
    {
        // Dismisses this dialog, and only when the flag is set and this dialog is still
        // shown.
        if (dismissOnClick && dialog.isDialogShown())
            dialog.dismiss();
    }

    final PickerDialog dialog;
    final boolean dismissOnClick;
}
