/*
 * Sends the photo_quality value options[selectedIndex] to the camera on a worker thread. It then
 * refreshes the live view and reports success or failure through the dialog.
 */
package com.zenlavik.widget;

import com.zenlavik.LiveFragment;
import com.zenlavik.SideMenuFragment;
import com.zenlavik.camera.CameraController;
import com.zenlavik.eeyelog.R;

class PhotoQualityTask implements Runnable {

	final PhotoQualityListener listener;

	PhotoQualityTask(PhotoQualityListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {

		LiveFragment.reloadLive();

		// Success requires the response's error entry to equal the Integer 0; the side menu is
		// refreshed only on that path.
		if (CameraController.setParam("photo_quality",
				listener.dialog.options[listener.dialog.selectedIndex]).get("error").equals(0)) {
			LiveFragment.refreshLive();
			SideMenuFragment.refreshMenu(true);
			listener.dialog.showMessage(
					listener.dialog.context.getString(R.string.msg_setting_success));
		} else {
			LiveFragment.refreshLive();
			listener.dialog.showMessage(
					listener.dialog.context.getString(R.string.msg_setting_fail));
		}
	}
}
