package com.zenlavik.widget;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

	final PickerDialog item;
	final OnSelectListener listener;
	final boolean dismissOnClick;

	ItemClickListener(PickerDialog item, OnSelectListener listener, boolean dismissOnClick) {
		this.item = item;
		this.listener = listener;
		this.dismissOnClick = dismissOnClick;
	}

	@Override
	public void onClick(View v) {
		// The listener always runs first, with the fixed index -2; dismissal follows only if
		// requested and the dialog is still shown.
		listener.onSelect(item, -2);
		if (dismissOnClick && item.isDialogShown())
			item.dismiss();
	}
}
