/*
 * Mirror of RecordCompleteTask: it finds LiveFragment by tag and runs reloadLive,
 * CameraController.startRecording, message 2 on uiHandler and refreshLive, in that order.
 */
package com.zenlavik;

import com.zenlavik.camera.CameraController;
import com.zenlavik.camera.CameraSettings;

/**
 * Acts only if the fragment exists and status is known and not "record". It stops the live
 * view, refreshes status, sends message 2 and redraws.
 */
final class RecordStartingTask implements Runnable {
	@Override
	public void run() {
		LiveFragment fragment = (LiveFragment) MainActivity.instance.getSupportFragmentManager().findFragmentByTag("LiveFragment");

		// The "record" check keeps a second start from being sent while the camera already
		// records.
		if (fragment != null && CameraSettings.status != null && !CameraSettings.status.equals("record")) {
			LiveFragment.reloadLive();

			CameraController.startRecording();

			fragment.uiHandler.sendEmptyMessage(2);

			LiveFragment.refreshLive();
		}
	}
}
