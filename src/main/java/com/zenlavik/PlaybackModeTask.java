/*
 * Runs on a background thread that UiUpdateTask starts when the camera reports playback mode. It
 * restores the mode saved in preferences, defaulting to "video", then redraws the overlay and
 * refreshes the side menu.
 */
package com.zenlavik;

import com.zenlavik.camera.CameraController;
import com.zenlavik.camera.CameraSettings;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;

import java.util.HashMap;

class PlaybackModeTask implements Runnable {
	final UiUpdateTask uiTask;

	PlaybackModeTask(UiUpdateTask uiTask) {
		this.uiTask = uiTask;
	}

	@Override
	public void run() {
		String sharedMode = MyApplication.getPreferences().getString("mode", "video");

		if (CameraStatus.isAmbarella()) {
			CameraSettings.mode = sharedMode;

			uiTask.fragment.updateUi();
		} else {
			// A blocking call, which is why this runs off the main thread; an "error" value of 0
			// counts as success, and anything else shows the failure toast before the redraw.
			HashMap settings = CameraController.setParam("mode", sharedMode);

			if (!settings.get("error").equals(Integer.valueOf(0)))
				uiTask.fragment.showToast(uiTask.fragment.activity.getString(R.string.msg_setting_fail));
			uiTask.fragment.updateUi();
		}

		SideMenuFragment.refreshMenu(true);
	}
}
