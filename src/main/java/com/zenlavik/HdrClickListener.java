package com.zenlavik;

import android.view.View;

import com.zenlavik.camera.CameraSettings;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.widget.SettingDialog;

class HdrClickListener implements View.OnClickListener {
	final LiveFragment fragment;

	HdrClickListener(LiveFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Only while nothing is running. A resolution whose name contains "hdr" opens the same dialog
	 * as ResolutionClickListener. Otherwise dialog 16 opens, and only when videoHdr is set.
	 */
	@Override
	public void onClick(View v) {
		if (CameraStatus.isNothingRunning(true))

			if (CameraSettings.videoResolution.toLowerCase().contains("hdr")) {

				if (CameraSettings.mode != null && CameraSettings.mode.equals("video")) {
					SettingDialog.open(fragment.activity, 8, null);
				} else if (CameraSettings.mode != null && CameraSettings.mode.equals("photo")) {
					SettingDialog.open(fragment.activity, 24, null);
				}
			} else if (CameraSettings.videoHdr != null)
				SettingDialog.open(fragment.activity, 16, null);
	}
}
