/*
 * Saves the picked index into the dialog's selectedIndex, which PipStyleTask reads to choose the
 * pip_style value.
 */
package com.zenlavik.widget;

class PipStyleIndexListener implements OnSelectListener {

	final SettingDialog dialog;

	PipStyleIndexListener(SettingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onSelect(PickerDialog picker, int idx) {
		dialog.selectedIndex = idx;
	}
}
