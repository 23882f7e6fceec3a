package com.zenlavik;

import com.zenlavik.camera.CameraSettings;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;
import com.zenlavik.media.MediaFile;
import com.zenlavik.media.StatusListener;
import com.zenlavik.widget.ToastUtil;

import java.util.ArrayList;

class FileListCallback implements StatusListener {
    final LiveFragment fragment;

    FileListCallback(LiveFragment liveFragment) {
        this.fragment = liveFragment;
    }

    @Override
    public void onFinished(boolean z, String str, ArrayList arrayList) {
        // Listings that the live screen did not ask for (the file list's, ending after Back) are not its own.
        if (!fragment.folderAsked)
            return;
        fragment.folderAsked = false;
        // The preview opens only on a listing that still holds the latest file.
        boolean listed = false;
        for (Object file : arrayList)
            listed |= CameraSettings.latestFile.isSameFile((MediaFile) file);
        if (z && listed) {
            // Phone storage is matched first and opens with false as the second argument; the
            // camera branch passes true.
            if (CameraSettings.latestFile.path.contains(MyApplication.getStoragePath())) {
                PreviewFragment.showPreview(true, false, 0, CameraSettings.latestFile);
                return;
            }
            // Camera files open only while connected with a known folder path. A failed listing or
            // an unmatched path ends in the error toast.
            if (CameraStatus.isAvailable(false) && CameraSettings.rootPath != null && CameraSettings.latestFile.path.contains(CameraSettings.rootPath)) {
                PreviewFragment.showPreview(true, true, 0, CameraSettings.latestFile);
                return;
            }
        }
        ToastUtil.makeToast(this.fragment.activity, this.fragment.activity.getString(R.string.msg_known_error), 0).show();
    }

    @Override
    public void onUpdate(ArrayList arrayList) {
    }
}
