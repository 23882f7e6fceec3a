/*
 * Saves the picked index into the dialog's selectedIndex, which PhotoTimelapseTask reads to choose
 * the photo_timelapse value.
 */
package com.zenlavik.widget;

class PhotoTimelapseIndexListener implements OnSelectListener {

	final SettingDialog dialog;

	PhotoTimelapseIndexListener(SettingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onSelect(PickerDialog picker, int idx) {
		dialog.selectedIndex = idx;
	}
}
