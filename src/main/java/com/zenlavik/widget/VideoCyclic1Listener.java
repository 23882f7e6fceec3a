/*
 * Starts VideoCyclic1Task on a new thread when an item is picked, but does nothing unless
 * CameraStatus.isNothingRunning(true) returns true.
 */
package com.zenlavik.widget;

import com.zenlavik.camera.CameraStatus;

class VideoCyclic1Listener implements OnSelectListener {

	final SettingDialog dialog;

	VideoCyclic1Listener(SettingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onSelect(PickerDialog picker, int idx) {
		if (!CameraStatus.isNothingRunning(true))
			return;
		new Thread(new VideoCyclic1Task(this)).start();
	}
}
