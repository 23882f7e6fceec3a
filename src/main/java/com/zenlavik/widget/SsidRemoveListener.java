package com.zenlavik.widget;

import android.content.SharedPreferences;

import com.zenlavik.MyApplication;
import com.zenlavik.SideMenuFragment;

/**
 * Removes one stored network name from the "SSIDs" preference, then refreshes the side menu.
 */
class SsidRemoveListener implements OnSelectListener {
    final SettingDialog owner;
    final String ssid;

	
	SsidRemoveListener(final SettingDialog settingDialog, String str) {
		this.owner = settingDialog;
		this.ssid = str;
	}
	@Override
	public void onSelect(PickerDialog dialog, int which) {
		SharedPreferences preferences = MyApplication.getPreferences();
		String ssids = preferences.getString("SSIDs", "");
		
		// Each entry is followed by two spaces. With two more in front of the list, every entry
		// also follows two spaces, so only the whole name is matched and removed.
		ssids = ("  " + ssids).replace("  " + this.ssid + "  ", "  ").substring(2);
		// commit() writes synchronously on the calling thread.
		preferences.edit().putString("SSIDs", ssids).commit();
		SideMenuFragment.refreshMenu(false);
	}
}
