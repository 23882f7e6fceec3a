/*
 * Turns a click on the dialog's neutral button into an OnSelectListener call and, when asked,
 * closes dialogs afterwards.
 */
package com.zenlavik.widget;

import android.content.DialogInterface;
import android.view.View;

class NeutralClickListener implements View.OnClickListener {
    final PickerDialog dialog;
    final OnSelectListener listener;
    final boolean dismiss;

    NeutralClickListener(PickerDialog dialog, OnSelectListener listener, boolean dismiss) {
        this.dialog = dialog;
        this.listener = listener;
        this.dismiss = dismiss;
    }

    @Override
    public void onClick(View v) {
        // Always reports which as BUTTON_NEUTRAL, whatever was clicked, and the listener runs
        // before any dismissal.
        listener.onSelect(dialog, DialogInterface.BUTTON_NEUTRAL);
        // Unlike the positive and negative listeners, this closes every dialog through
        // BaseDialog.dismissAll, not just this one, and does so only while this one is still
        // shown.
        if (dismiss && dialog.isDialogShown()) BaseDialog.dismissAll();
    }
}
