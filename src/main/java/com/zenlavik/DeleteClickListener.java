/*
 * Asks for confirmation before deleting the current preview file. Only the delete choice carries a
 * listener, DeleteConfirmListener, so cancel just closes the dialog.
 */
package com.zenlavik;

import android.view.View;

import com.zenlavik.eeyelog.R;
import com.zenlavik.widget.PickerDialog;

class DeleteClickListener implements View.OnClickListener {
	final PreviewFragment preview;

	DeleteClickListener(PreviewFragment parent) {
		preview = parent;
	}

	@Override
	public void onClick(View v) {
		new PickerDialog(preview.activity)
		.setMessageText(preview.activity.getString(R.string.msg_file_delete_single))
		.setPositiveAction(preview.activity.getString(R.string.btn_cancel), null, true)
		.setNegativeAction(preview.activity.getString(R.string.btn_delete), new DeleteConfirmListener(this), true).show();
	}
}
