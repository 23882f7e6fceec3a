/*
 * On click, calls BaseDialog.dismissAll, but only when the listener was built with dismiss true
 * and the picker dialog reports that it is shown.
 */
package com.zenlavik.widget;

import android.view.View;

class ConfirmDismissClickListener implements View.OnClickListener {
    final PickerDialog dialog;
    final boolean dismiss;

    ConfirmDismissClickListener(PickerDialog dialog, boolean dismiss) {
        this.dialog = dialog;
        this.dismiss = dismiss;
    }

    @Override
    public void onClick(View v) {
        if (dismiss && dialog.isDialogShown()) BaseDialog.dismissAll();
    }
}
