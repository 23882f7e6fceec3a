/*
 * Starts PhotoStampDriverIdTask on a new thread when an item is picked, but does nothing unless
 * CameraStatus.isNothingRunning(true) returns true.
 */
package com.zenlavik.widget;

import com.zenlavik.camera.CameraStatus;

class PhotoStampDriverIdListener implements OnSelectListener {

	final SettingDialog dialog;

	PhotoStampDriverIdListener(SettingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onSelect(PickerDialog picker, int idx) {
		if (!CameraStatus.isNothingRunning(true))
			return;
		new Thread(new PhotoStampDriverIdTask(this)).start();
	}
}
