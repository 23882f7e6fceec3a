/*
 * Delete button of FileListFragment's selection bar. It opens a PickerDialog with the single-file
 * delete message. Delete is wired to ThirdControlConfirmListener, which does the deletion. Cancel
 * gets a null listener, so choosing it deletes nothing.
 */
package com.zenlavik;

import android.view.View;

import com.zenlavik.eeyelog.R;
import com.zenlavik.widget.PickerDialog;

/** Third button of the selection bar: asks, then deletes the selected files. */
class ThirdControlClickListener implements View.OnClickListener {
	final FileListFragment fragment;

	ThirdControlClickListener(FileListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// As in the preview, Cancel is the positive action and Delete the negative.
		new PickerDialog(fragment.activity)
		.setMessageText(fragment.activity.getString(R.string.msg_file_delete_single))
		.setPositiveAction(fragment.activity.getString(R.string.btn_cancel), null, true)
		.setNegativeAction(fragment.activity.getString(R.string.btn_delete), new ThirdControlConfirmListener(this), true).show();
	}
}
