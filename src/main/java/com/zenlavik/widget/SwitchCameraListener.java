/*
 * Ignores the index it receives and always asks MainActivity.instance to switch to the name fixed
 * at construction, on the calling thread.
 */
package com.zenlavik.widget;

import com.zenlavik.MainActivity;

/**
 * Switches the app to the camera network with the given name.
 */
class SwitchCameraListener implements OnSelectListener {
    final SettingDialog owner;
    final String ssid;

	SwitchCameraListener(final SettingDialog settingDialog, String str) {
		this.owner = settingDialog;
		this.ssid = str;
	}
	@Override
	public void onSelect(PickerDialog dialog, int which) {
		MainActivity.instance.startCameraSwitch(this.ssid, true);
	}
}
