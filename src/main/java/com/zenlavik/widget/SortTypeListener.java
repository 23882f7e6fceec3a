/*
 * Applies the sort choice held in the dialog's selectedIndex and ignores the idx argument. Only
 * the values 0 and 1 are handled; any other index does nothing.
 */
package com.zenlavik.widget;

import com.zenlavik.MyApplication;
import com.zenlavik.SideMenuFragment;
import com.zenlavik.eeyelog.R;

class SortTypeListener implements OnSelectListener {

	final SettingDialog dialog;
	final int position;

	SortTypeListener(SettingDialog dialog, int position) {
		this.dialog = dialog;
		this.position = position;
	}

	@Override
	public void onSelect(PickerDialog picker, int idx) {
		if (dialog.selectedIndex == 0) {
			// config.sort is skipped when the choice equals position; for example, position 0 with
			// selectedIndex 0 only saves the preference and refreshes the menu.
			if (position != dialog.selectedIndex)
				dialog.config.sort(0);
			// commit writes the sortType preference synchronously, before the side menu is
			// refreshed.
			MyApplication.getPreferences().edit().putInt("sortType", 0).commit();
			SideMenuFragment.refreshMenu(true);
			dialog.showMessage(dialog.context.getString(R.string.msg_setting_success));
		} else if (dialog.selectedIndex == 1) {
			// For example, position 0 with selectedIndex 1 calls config.sort(1) before saving 1.
			if (position != dialog.selectedIndex)
				dialog.config.sort(1);
			MyApplication.getPreferences().edit().putInt("sortType", 1).commit();
			SideMenuFragment.refreshMenu(true);
			dialog.showMessage(dialog.context.getString(R.string.msg_setting_success));
		}
	}
}
