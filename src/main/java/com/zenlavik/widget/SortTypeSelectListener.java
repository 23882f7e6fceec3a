/*
 * Stores the picked row in the dialog's shared selectedIndex and sends nothing.
 */
package com.zenlavik.widget;

class SortTypeSelectListener implements OnSelectListener {
	final SettingDialog dialog;
	SortTypeSelectListener(SettingDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onSelect(PickerDialog picker, int idx) {
		// Only records the choice; SortTypeListener applies it.
		dialog.selectedIndex = idx;
	}
}
