package com.zenlavik;

import android.view.View;

import com.zenlavik.camera.CameraSettings;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.widget.SettingDialog;

class ResolutionClickListener implements View.OnClickListener {
	final LiveFragment fragment;

	ResolutionClickListener(LiveFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Opens only while nothing is running. The dialog id follows mode: 8 for video, 24 for
	 * photo. Other modes, and null, do nothing.
	 */
	@Override
	public void onClick(View v) {
		if (CameraStatus.isNothingRunning(true))

			if (CameraSettings.mode != null && CameraSettings.mode.equals("video")) {
				SettingDialog.open(fragment.activity, 8, null);
			} else if (CameraSettings.mode != null && CameraSettings.mode.equals("photo")) {
				SettingDialog.open(fragment.activity, 24, null);
			}
	}
}
