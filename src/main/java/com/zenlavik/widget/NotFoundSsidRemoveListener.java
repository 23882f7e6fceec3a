/*
 * Edits the "SSIDs" preference string on the calling thread; the picker and the index passed in
 * are not read.
 */
package com.zenlavik.widget;

import android.content.SharedPreferences;

import com.zenlavik.MyApplication;
import com.zenlavik.SideMenuFragment;

/**
 * Removes one stored network name from the "SSIDs" preference, then refreshes the side menu.
 */
class NotFoundSsidRemoveListener implements OnSelectListener {
    final SettingDialog owner;
    final String ssid;

    NotFoundSsidRemoveListener(final SettingDialog settingDialog, String wifiName) {
        this.owner = settingDialog;
        this.ssid = wifiName;
    }

    @Override
    public void onSelect(PickerDialog dialog, int index) {
        SharedPreferences pref = MyApplication.getPreferences();
        // Example: removing B from "A  B  " turns "  A  B  " into "  A  ", then "A  ". Removing A
        // turns it into "  B  ", then "B  ". A name not in the list leaves the string unchanged.
        String str = pref.getString("SSIDs", "");
        // Each entry is followed by two spaces. With two more in front of the list, every entry
        // also follows two spaces, so only the whole name is matched and removed.
        str = ("  " + str).replace("  " + this.ssid + "  ", "  ").substring(2);
        // commit() writes synchronously on the calling thread.
        pref.edit().putString("SSIDs", str).commit();
        // The menu is refreshed only after commit has written the shorter list.
        SideMenuFragment.refreshMenu(false);
    }
}
