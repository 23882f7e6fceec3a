/*
 * Opens a setting dialog from the time-lapse label, but only while nothing is running: id 10 in
 * video mode and 26 in photo mode. Any other mode, or null, does nothing.
 */
package com.zenlavik;

import android.view.View;

import com.zenlavik.camera.CameraSettings;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.widget.SettingDialog;

class TimelapseClickListener implements View.OnClickListener {
	final LiveFragment fragment;

	TimelapseClickListener(LiveFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (CameraStatus.isNothingRunning(true))

			if (CameraSettings.mode != null && CameraSettings.mode.equals("video")) {
				SettingDialog.open(fragment.activity, 10, null);
			} else if (CameraSettings.mode != null && CameraSettings.mode.equals("photo")) {
				SettingDialog.open(fragment.activity, 26, null);
			}
	}
}
