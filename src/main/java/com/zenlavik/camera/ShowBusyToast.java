/*
 * Shows the camera-busy toast. CameraStatus posts it to the main thread, and it uses the context
 * set in CameraStatus.init.
 */
package com.zenlavik.camera;

import android.widget.Toast;

import com.zenlavik.eeyelog.R;
import com.zenlavik.widget.ToastUtil;

final class ShowBusyToast implements Runnable {
    public void run() {
        ToastUtil.makeToast(CameraStatus.context, CameraStatus.context.getString(R.string.msg_camera_busy), Toast.LENGTH_SHORT).show();
    }
}
