package com.zenlavik;

import android.view.View;

import com.zenlavik.camera.CameraSettings;
import com.zenlavik.camera.CameraStatus;

class ThumbClickListener implements View.OnClickListener {
	final LiveFragment fragment;

	ThumbClickListener(LiveFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// The check depends on camera type. One type needs nothing running, the others need the
		// camera free for capture. One type must also be idle.
		if ((CameraStatus.isNovatek() ? CameraStatus.isNothingRunning(true) : CameraStatus.isFreeForCapture(true))
				&& (!CameraStatus.isAmbarella() || CameraStatus.isIdle(true)))

			if (CameraSettings.currentFile != null) {
				// Folder part of the path, with its trailing slash. For example, "/a/b/c.mp4"
				// gives "/a/b/". A path with no "/" gives "".
				String storage = CameraSettings.currentFile.path.substring(0, CameraSettings.currentFile.path.lastIndexOf("/") + 1);

				// Local storage is checked first. The card path counts only when the camera is
				// available and rootPath is set. The third argument is false for local files and
				// true for card files.
				if (CameraSettings.currentFile.path.contains(MyApplication.getStoragePath())) {
					fragment.folderAsked = true;
					fragment.fileManager.openFolder(fragment.activity, storage, false, true);
				} else if (CameraStatus.isAvailable(false) && CameraSettings.rootPath != null
						&& CameraSettings.currentFile.path.contains(CameraSettings.rootPath)) {
					fragment.folderAsked = true;
					fragment.fileManager.openFolder(fragment.activity, storage, true, true);
				}
			}
	}
}
