/*
 * Writes into the dialog's selectedIndex, which VideoQualityTask later uses as an index into
 * options, so which must be a valid row.
 */
package com.zenlavik.widget;

/**
 * Only records the chosen index. The task reads it when the choice is confirmed.
 */
class VideoQualitySelectListener implements OnSelectListener {
    final SettingDialog owner;
	VideoQualitySelectListener(SettingDialog settingDialog) {
		this.owner = settingDialog;
	}

	@Override
	public void onSelect(PickerDialog dialog, int which) {
		this.owner.selectedIndex = which;
	}
}
