package com.zenlavik;

import com.zenlavik.camera.CameraSettings;
import com.zenlavik.camera.CameraStatus;

import java.io.File;

final class RightImageVisibilityUpdater implements Runnable {
    final FileListFragment owner;

    RightImageVisibilityUpdater(FileListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void run() {
        int i = 8;
        // In selection mode all three action-bar images are removed and nothing else is checked.
        if (this.owner.selectionMode) {
            this.owner.actionBar.getRight1Image().setVisibility(8);
            this.owner.actionBar.getRight2Image().setVisibility(8);
            this.owner.actionBar.getRight3Image().setVisibility(8);
            return;
        }
        if (this.owner.isCameraMode) {
            // In local mode the first image shows only if the storage directory exists. In camera
            // mode it needs a connection and a known folder path.
            this.owner.actionBar.getRight1Image().setVisibility(new File(MyApplication.getStoragePath()).exists() ? 0 : 8);
        } else {
            this.owner.actionBar.getRight1Image().setVisibility(CameraStatus.isAvailable(false) && CameraSettings.rootPath != null ? 0 : i);
        }
        this.owner.actionBar.getRight2Image().setVisibility(0);
        this.owner.actionBar.getRight3Image().setVisibility(0);
    }
}
