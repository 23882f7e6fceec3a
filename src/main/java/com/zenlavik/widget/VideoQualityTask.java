/*
 * Sends the dialog's options entry at selectedIndex to the camera and reports the result through
 * the dialog's showMessage. The dialog is reached through the confirm listener that started the
 * thread.
 */
package com.zenlavik.widget;

import com.zenlavik.LiveFragment;
import com.zenlavik.SideMenuFragment;
import com.zenlavik.camera.CameraController;
import com.zenlavik.eeyelog.R;

/**
 * Runs off the UI thread and sends the selected option as "video_quality".
 */
class VideoQualityTask implements Runnable {
    final VideoQualityConfirmListener outer;
	VideoQualityTask(VideoQualityConfirmListener confirmListener) {
		outer = confirmListener;
	}
	@Override
	public void run() {
		// selectedIndex is read on this worker thread when the request is built. With options
		// {"A", "B"} and selectedIndex 1, "B" is sent.
		LiveFragment.reloadLive();
		// Success requires "error" to equal Integer 0. The menu is refreshed only on success.
		if (CameraController.setParam("video_quality", this.outer.owner.options[this.outer.owner.selectedIndex]).get("error").equals(0)) {
			LiveFragment.refreshLive();
			SideMenuFragment.refreshMenu(true);
			this.outer.owner.showMessage(this.outer.owner.context.getString(R.string.msg_setting_success));
		} else {
			LiveFragment.refreshLive();
			this.outer.owner.showMessage(this.outer.owner.context.getString(R.string.msg_setting_fail));
		}
	}
}
