/*
 * Saves the picked index into the dialog's selectedIndex, which VideoCyclic1Task reads to choose
 * the video_cyclic_1 value.
 */
package com.zenlavik.widget;

class VideoCyclic1IndexListener implements OnSelectListener {

	final SettingDialog dialog;

	VideoCyclic1IndexListener(SettingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onSelect(PickerDialog picker, int idx) {
		dialog.selectedIndex = idx;
	}
}
