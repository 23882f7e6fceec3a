package com.zenlavik.widget;

import android.view.View;

class SelectAndDismissClickListener implements View.OnClickListener {
    final PickerDialog dialog;
    final OnSelectListener listener;
    final boolean dismiss;

    SelectAndDismissClickListener(PickerDialog dialog, OnSelectListener listener, boolean dismiss) {
        this.dialog = dialog;
        this.listener = listener;
        this.dismiss = dismiss;
    }

    @Override
    public void onClick(View v) {
        // Always reports which as -3, whatever was clicked, and the listener runs before any
        // dismissal.
        listener.onSelect(dialog, -3);
        if (dismiss && dialog.isDialogShown()) BaseDialog.dismissAll();
    }
}
