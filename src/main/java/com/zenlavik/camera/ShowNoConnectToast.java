/*
 * Shows the camera-not-connected toast. CameraStatus.isReady posts it to the main thread when its
 * readiness or Wi-Fi check fails.
 */
package com.zenlavik.camera;

import android.widget.Toast;

import com.zenlavik.eeyelog.R;
import com.zenlavik.widget.ToastUtil;

final class ShowNoConnectToast implements Runnable {
    public void run() {
        ToastUtil.makeToast(CameraStatus.context, CameraStatus.context.getString(R.string.msg_camera_no_connect), Toast.LENGTH_SHORT).show();
    }
}
