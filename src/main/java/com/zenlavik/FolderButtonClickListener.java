/*
 * Opens the file list for the camera when it is connected with a known root path. Otherwise it
 * opens the phone's storage folder, or shows a toast when that directory does not exist either.
 */
package com.zenlavik;

import android.view.View;

import com.zenlavik.camera.CameraSettings;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;

import java.io.File;

class FolderButtonClickListener implements View.OnClickListener {
    final LiveFragment fragment;

    FolderButtonClickListener(LiveFragment liveFragment) {
        this.fragment = liveFragment;
    }

    @Override
    public void onClick(View view) {
        if (CameraStatus.isAvailable(false) && CameraSettings.rootPath != null) {
            // The pre-check depends on isNovatek, and local mode also needs isIdle. A
            // failed check opens nothing, not even the phone folder.
            if ((CameraStatus.isNovatek() ? CameraStatus.isNothingRunning(true) : CameraStatus.isFreeForCapture(true)) && (!CameraStatus.isAmbarella() || CameraStatus.isIdle(true))) {
                // The last argument true goes with the camera folder title; the phone branch below
                // passes false.
                FileListFragment.showFragment(true, this.fragment.activity.getString(R.string.title_camera_folder), true);
            }
        } else if (new File(MyApplication.getStoragePath()).exists()) {
            FileListFragment.showFragment(true, this.fragment.activity.getString(R.string.title_phone_folder), false);
        } else {
            this.fragment.showToast(this.fragment.activity.getString(R.string.msg_no_files));
        }
    }
}
