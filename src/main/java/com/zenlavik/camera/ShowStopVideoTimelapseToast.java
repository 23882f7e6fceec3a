/*
 * Shows the stop-video-timelapse toast. CameraStatus.isVideoRecording posts it when status is
 * "record" while video timelapse is on.
 */
package com.zenlavik.camera;

import android.widget.Toast;

import com.zenlavik.eeyelog.R;
import com.zenlavik.widget.ToastUtil;

final class ShowStopVideoTimelapseToast implements Runnable {
    public void run() {
        ToastUtil.makeToast(CameraStatus.context, CameraStatus.context.getString(R.string.msg_stop_video_timelapsing), Toast.LENGTH_SHORT).show();
    }
}
