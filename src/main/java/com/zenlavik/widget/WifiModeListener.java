/*
 * Confirms a choice by starting WifiModeTask on a new thread with this listener, through which the
 * task can reach both the dialog and the activity. idx is not read here.
 */
package com.zenlavik.widget;

import android.app.Activity;

import com.zenlavik.camera.CameraStatus;

class WifiModeListener implements OnSelectListener {

	final SettingDialog dialog;
	final Activity activity;

	WifiModeListener(SettingDialog dialog, Activity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void onSelect(PickerDialog picker, int idx) {
		// Uses the capture check rather than isNothingRunning; when it fails no thread is started.
		if (!CameraStatus.isFreeForCapture(true))
			return;
		new Thread(new WifiModeTask(this)).start();
	}

}
