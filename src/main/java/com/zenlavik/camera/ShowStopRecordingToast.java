/*
 * Shows the stop-recording toast. CameraStatus.isRecording posts it when status is "record" and
 * video timelapse is off.
 */
package com.zenlavik.camera;

import android.widget.Toast;

import com.zenlavik.eeyelog.R;
import com.zenlavik.widget.ToastUtil;

final class ShowStopRecordingToast implements Runnable {
    public void run() {
        ToastUtil.makeToast(CameraStatus.context, CameraStatus.context.getString(R.string.msg_stop_recording), Toast.LENGTH_SHORT).show();
    }
}
