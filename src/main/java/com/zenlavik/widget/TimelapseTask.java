/*
 * Reloads the live view, then sends the dialog's options entry at selectedIndex as
 * "video_timelapse". It reaches the dialog through the confirm listener's own owner field, written
 * owner.owner, and reports success or failure through its showMessage.
 */
package com.zenlavik.widget;

import com.zenlavik.LiveFragment;
import com.zenlavik.SideMenuFragment;
import com.zenlavik.camera.CameraController;
import com.zenlavik.eeyelog.R;

class TimelapseTask implements Runnable {
    final TimelapseConfirmListener owner;
	TimelapseTask(TimelapseConfirmListener timelapseConfirmListener) {
		owner = timelapseConfirmListener;
	}
	@Override
	public void run() {
		LiveFragment.reloadLive();
		// refreshLive runs either way; the side menu is refreshed only when "error" equals a boxed
		// Integer 0.
		if (CameraController.setParam("video_timelapse", this.owner.owner.options[this.owner.owner.selectedIndex]).get("error").equals(0)) {
			LiveFragment.refreshLive();
			SideMenuFragment.refreshMenu(true);
			this.owner.owner.showMessage(this.owner.owner.context.getString(R.string.msg_setting_success));
		} else {
			LiveFragment.refreshLive();
			this.owner.owner.showMessage(this.owner.owner.context.getString(R.string.msg_setting_fail));
		}
	}
}
