/*
 * Shows the stop-photo-timelapse toast. CameraStatus.isCaptureMode posts it to the main thread
 * when status is "capture".
 */
package com.zenlavik.camera;

import android.widget.Toast;

import com.zenlavik.eeyelog.R;
import com.zenlavik.widget.ToastUtil;

final class ShowStopPhotoTimelapseToast implements Runnable {
    public void run() {
        ToastUtil.makeToast(CameraStatus.context, CameraStatus.context.getString(R.string.msg_stop_photo_timelapsing), Toast.LENGTH_SHORT).show();
    }
}
