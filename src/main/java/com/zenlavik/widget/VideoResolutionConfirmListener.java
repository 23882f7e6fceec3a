/*
 * Confirms the choice by passing itself to VideoResolutionTask, which reads the dialog's options
 * and selectedIndex through owner. The index given here is not read.
 */
package com.zenlavik.widget;

import com.zenlavik.camera.CameraStatus;

/**
 * Does nothing while the camera is busy. Otherwise the setting call runs on a new thread.
 */
class VideoResolutionConfirmListener implements OnSelectListener {
    final SettingDialog owner;
	VideoResolutionConfirmListener(SettingDialog settingDialog) {
		this.owner = settingDialog;
	}

	@Override
	public void onSelect(PickerDialog dialog, int which) {
		if (CameraStatus.isNothingRunning(true)) {
			new Thread(new VideoResolutionTask(this)).start();
		}
	}
}
