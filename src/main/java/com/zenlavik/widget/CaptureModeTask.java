/*
 * Changes the camera's capture_mode on a worker thread. When CameraSettings shows a photo
 * timelapse other than off, it first switches timelapse off. Each request counts as applied only
 * when its error entry equals 0, and every exit path refreshes the live view and shows a message.
 */
package com.zenlavik.widget;

import com.zenlavik.LiveFragment;
import com.zenlavik.SideMenuFragment;
import com.zenlavik.camera.CameraController;
import com.zenlavik.camera.CameraSettings;
import com.zenlavik.eeyelog.R;

class CaptureModeTask implements Runnable {

	final CaptureModeListener listener;

	CaptureModeTask(CaptureModeListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {

		LiveFragment.reloadLive();

		// Timelapse Off
		if (CameraSettings.photoTimelapse != null && !CameraSettings.photoTimelapse.equals("off")) {
			// If switching timelapse off fails, the task shows the failure message and returns
			// before capture_mode is ever sent.
			if (!CameraController.setParam("photo_timelapse", "off").get("error").equals(0)) {
				LiveFragment.refreshLive();
				listener.dialog.showMessage(
						listener.dialog.context.getString(R.string.msg_setting_fail));
				return;
			}
		}

		// Reached directly when photoTimelapse is null or already off, so no extra request is
		// made.
		if (CameraController.setParam("capture_mode",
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
