/*
 * Runs on the main thread after the cache files are deleted. Unless the activity is finishing, it
 * refreshes the side menu, shows the success message and calls SettingDialog.dismissAllDialogs.
 */
package com.zenlavik.widget;

import com.zenlavik.MainActivity;
import com.zenlavik.SideMenuFragment;
import com.zenlavik.eeyelog.R;

class ClearCacheDoneTask implements Runnable {

	final ClearCacheTask task;

	ClearCacheDoneTask(ClearCacheTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (!MainActivity.instance.isFinishing()) {
			SideMenuFragment.refreshMenu(true);
			task.listener.dialog.showMessage(
					task.listener.dialog.context.getString(R.string.msg_setting_success));
			SettingDialog.dismissAllDialogs();
		}
	}
}
