/*
 * Worker that puts the camera into photo mode, stores the resulting mode in preferences, and
 * refreshes the live view and side menu.
 */
package com.zenlavik;

import com.zenlavik.camera.CameraController;
import com.zenlavik.camera.CameraSettings;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;

class SwitchToPhotoTask implements Runnable {
    final PhotoModeClickListener owner;

    SwitchToPhotoTask(PhotoModeClickListener listener) {
        this.owner = listener;
    }

    @Override
    public void run() {
        if (CameraStatus.isAmbarella()) {
            // For Ambarella cameras only the local mode field changes; no setParam request is
            // sent.
            CameraSettings.mode = "photo";
        } else {
            LiveFragment.reloadLive();
            if (!CameraController.setParam("mode", "photo").get("error").equals(0)) {
                // The toast is the only reaction to a failed request; the storing and refresh
                // steps below still run.
                this.owner.fragment.showToast(this.owner.fragment.activity.getString(R.string.msg_setting_fail));
            }
        }
        // The mode in effect is kept for leaving the camera's playback mode (PlaybackModeTask).
        MyApplication.getPreferences().edit().putString("mode", CameraSettings.mode).commit();
        LiveFragment.refreshLive();
        SideMenuFragment.refreshMenu(true);
    }
}
