/*
 * Saves the picked index into the dialog's selectedIndex, which CaptureModeTask reads to choose
 * the capture_mode value.
 */
package com.zenlavik.widget;

class CaptureModeIndexListener implements OnSelectListener {

	final SettingDialog dialog;

	CaptureModeIndexListener(SettingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onSelect(PickerDialog picker, int idx) {
		dialog.selectedIndex = idx;
	}
}
