/*
 * Keeps the picked row in the dialog's selectedIndex, a field the other select listeners write as
 * well, so the latest pick wins.
 */
package com.zenlavik.widget;

class GpsSwitchSelectListener implements OnSelectListener {

	final SettingDialog dialog;

	GpsSwitchSelectListener(SettingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onSelect(PickerDialog picker, int idx) {
		// Only stores the row; the tasks send options[selectedIndex], so it must stay in range.
		dialog.selectedIndex = idx;
	}
}
