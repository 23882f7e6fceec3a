/*
 * When an item is picked, calls SettingDialog.open(activity, 0, null) on the calling thread. It
 * then starts ClearCacheTask on a new thread to delete the cache.
 */
package com.zenlavik.widget;

import android.app.Activity;

class ClearCacheListener implements OnSelectListener {

	final SettingDialog dialog;
	final Activity activity;

	ClearCacheListener(SettingDialog dialog, Activity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void onSelect(PickerDialog picker, int idx) {
		SettingDialog.open(activity, 0, null);
		new Thread(new ClearCacheTask(this)).start();
	}
}
