/*
 * Runs on the thread started by DatePrintConfirmListener. It reloads the live view, sends the
 * owner's options entry at selectedIndex as "video_date_print", and shows the success or failure
 * message through the owner.
 */
package com.zenlavik.widget;

import com.zenlavik.LiveFragment;
import com.zenlavik.SideMenuFragment;
import com.zenlavik.camera.CameraController;
import com.zenlavik.eeyelog.R;

class DatePrintTask implements Runnable {
    final DatePrintConfirmListener outer;
	
	DatePrintTask(DatePrintConfirmListener datePrintConfirmListener) {
		this.outer = datePrintConfirmListener;
	}
	
	@Override
	public void run() {
		LiveFragment.reloadLive();
		// refreshLive runs in both branches, but the side menu is refreshed only when "error"
		// equals a boxed Integer 0.
		if (CameraController.setParam("video_date_print", outer.owner.options[this.outer.owner.selectedIndex]).get("error").equals(0)) {
			LiveFragment.refreshLive();
			SideMenuFragment.refreshMenu(true);
			this.outer.owner.showMessage(outer.owner.context.getString(R.string.msg_setting_success));
		} else {
			LiveFragment.refreshLive();
			this.outer.owner.showMessage(outer.owner.context.getString(R.string.msg_setting_fail));
		}
	}
}
