/*
 * Turns a click on the dialog's negative button into an OnSelectListener call, optionally closing
 * only this dialog afterwards.
 */
package com.zenlavik.widget;

import android.content.DialogInterface;
import android.view.View;

class NegativeClickListener implements View.OnClickListener {

	final PickerDialog dialog;
	final OnSelectListener listener;
	/**
	 * When false, the dialog stays up after the callback and dismissal is left to the listener.
	 */
	final boolean dismissOnClick;

	NegativeClickListener(PickerDialog dialog, OnSelectListener listener, boolean dismissOnClick) {
		this.dialog = dialog;
		this.listener = listener;
		this.dismissOnClick = dismissOnClick;
	}

	@Override
	public void onClick(View v) {
		// The listener always runs first, with the fixed index BUTTON_NEGATIVE; dismissal
		// follows only if requested and the dialog is still shown.
		listener.onSelect(dialog, DialogInterface.BUTTON_NEGATIVE);
		// isDialogShown skips a second dismiss when the listener has already closed the dialog.
		if (dismissOnClick && dialog.isDialogShown())
			dialog.dismiss();
	}
}
