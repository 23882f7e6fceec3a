package com.zenlavik;

import android.view.View;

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
        // In selection mode all three action-bar images are removed and nothing else is checked.
        if (this.owner.selectionMode) {
            this.owner.actionBar.getRight1Image().setVisibility(View.GONE);
            this.owner.actionBar.getRight2Image().setVisibility(View.GONE);
            this.owner.actionBar.getRight3Image().setVisibility(View.GONE);
            return;
        }
        if (this.owner.isCameraMode) {
            // The first image switches to the other folder. In camera mode it shows only if the
            // phone's storage directory exists; in local mode it needs a connection and a known
            // folder path.
            this.owner.actionBar.getRight1Image().setVisibility(new File(MyApplication.getStoragePath()).exists() ? View.VISIBLE : View.GONE);
        } else {
            this.owner.actionBar.getRight1Image().setVisibility(CameraStatus.isAvailable(false) && CameraSettings.rootPath != null ? View.VISIBLE : View.GONE);
        }
        this.owner.actionBar.getRight2Image().setVisibility(View.VISIBLE);
        this.owner.actionBar.getRight3Image().setVisibility(View.VISIBLE);
    }
}
