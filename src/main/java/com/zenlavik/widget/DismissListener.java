package com.zenlavik.widget;

import android.view.View;

class DismissListener
    implements View.OnClickListener
{

    DismissListener(PickerDialog pickerdialog, boolean flag)
    {
        dialog = pickerdialog;
        dismissOnClick = flag;
    }

    @Override
    public void onClick(View view)
    {
        // Only dismisses this dialog when the flag is set and the dialog is still
        // shown. No callback runs.
        if (dismissOnClick && dialog.isDialogShown())
            dialog.dismiss();
    }

    final PickerDialog dialog;
    final boolean dismissOnClick;
}
