/*
 * Hands itself to TimelapseTask, which reaches the dialog through owner; the index passed in is
 * not read.
 */
package com.zenlavik.widget;

import com.zenlavik.camera.CameraStatus;

/**
 * Does nothing while the camera is busy. Otherwise the video timelapse is set on a new thread.
 */
class TimelapseConfirmListener implements OnSelectListener {
    /**
     * Shared with TimelapseTask through this listener.
     */
    final SettingDialog owner;
	TimelapseConfirmListener(SettingDialog settingDialog) {
		this.owner = settingDialog;
	}

	@Override
	public void onSelect(PickerDialog dialog, int which) {
		if (CameraStatus.isNothingRunning(true)) {
			new Thread(new TimelapseTask(this)).start();
		}
	}
}
