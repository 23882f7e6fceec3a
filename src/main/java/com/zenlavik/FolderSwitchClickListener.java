/*
 * Click handler that switches FileListFragment between the phone's and the camera's folders
 * through the static showFragment, passing the title and the camera flag.
 */
package com.zenlavik;

import android.view.View;

import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;

/** The browser's folder button: from the camera's files to the phone's, and back when the camera is free. */
class FolderSwitchClickListener implements View.OnClickListener {
	final FileListFragment fragment;

	FolderSwitchClickListener(FileListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.isCameraMode) {
			// Switching to the phone needs no camera check.
			FileListFragment.showFragment(true, fragment.activity.getString(R.string.title_phone_folder), false);
		} else if ((CameraStatus.isNovatek() ? CameraStatus.isNothingRunning(true) : CameraStatus.isFreeForCapture(true))
				&& (!CameraStatus.isAmbarella() || CameraStatus.isIdle(true))) {
			FileListFragment.showFragment(true, fragment.activity.getString(R.string.title_camera_folder), true);
		}
	}
}
