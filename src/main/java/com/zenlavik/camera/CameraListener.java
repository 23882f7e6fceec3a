/*
 * Receives camera events through CameraEventListener and turns each one into a state change or a
 * follow-up task. onNotification reads the Integer under "id" and does one of three things: it
 * sets a field of the shared static CameraSettings and refreshes LiveFragment, it triggers a
 * LiveFragment action, or it starts one of the Runnable tasks. The download callbacks pass
 * finished files to DownloadCompleteTask or ThumbCompleteTask. An id that matches no case, or a
 * map with no "id" key, is only logged.
 */
package com.zenlavik.camera;

import android.widget.Toast;

import com.zenlavik.LiveFragment;
import com.zenlavik.data.AppConfig;
import com.zenlavik.control.CameraEventListener;
import com.zenlavik.util.Logger;
import com.zenlavik.eeyelog.R;
import com.zenlavik.widget.DownloadListDialog;
import com.zenlavik.widget.ToastUtil;

import java.util.HashMap;

/**
 * Dispatches camera notifications by their numeric "id". Camera work such as fetching status,
 * disconnecting or answering the keep-alive runs on a new thread.
 */
final class CameraListener implements CameraEventListener {
    @Override
    public void onNotification(HashMap notification) {
        Logger.log("CameraCtrl", "onNotification: " + notification);
        // The value under "id" must be an Integer, because it is cast and unboxed for the switch.
        // A map without the key skips all handling after logging.
        if (notification.containsKey("id")) {
            switch ((Integer) notification.get("id")) {
                case 2:
                    // The reason is copied into a local before the thread starts, so the task
                    // keeps the text read here even if pausedReason changes later. A null reason
                    // means no disconnect and no dialog.
                    if (CameraSettings.pausedReason != null) {
                        final String reason = CameraSettings.pausedReason;
                        new Thread(new PausedDialogTask(this, reason)).start();
                    }
                    break;
                case 4:
                    // The toast is shown on the calling thread before the status refetch is
                    // started.
                    ToastUtil.makeToast(CameraController.context, CameraController.context.getString(R.string.msg_no_more_space_stop), Toast.LENGTH_SHORT).show();
                    new Thread(new StopStatusTask(this)).start();
                    break;
                case 6:
                    ToastUtil.makeToast(CameraController.context, CameraController.context.getString(R.string.msg_known_error), Toast.LENGTH_SHORT).show();
                    new Thread(new ResetStatusTask(this)).start();
                    break;
                case 18:
                    LiveFragment.startRecordStartingTask();
                    break;
                case 19:
                    LiveFragment.startRecordCompleteTask();
                    break;
                case 20:
                    LiveFragment.playShutterSound();
                    String snapshotParams = (String) notification.get("param");
                    // The settings string in "param" is applied only when CameraStatus.isIdle
                    // reports no pending downloads. Otherwise it is dropped, not queued.
                    if (snapshotParams != null && CameraStatus.isIdle(false))
                        AppConfig.getInstance().update(snapshotParams);
                    break;
                case 24:
                    LiveFragment.startCaptureStopTask();
                    String saveParams = (String) notification.get("param");
                    // This follows the same rule as the snapshot case: param is applied only when
                    // no downloads are pending.
                    if (saveParams != null && CameraStatus.isIdle(false))
                        AppConfig.getInstance().update(saveParams);
                    break;
                case 36:
                    new Thread(new InitTask(this)).start();
                    break;
                case 37:
                    // The audio flag is overwritten only when it already holds a value, so a null
                    // setting stays null. The live view is refreshed only when the ready flag is
                    // set and LiveFragment is not busy.
                    if (CameraSettings.videoAudio != null) {
                        CameraSettings.videoAudio = "on";
                        if (CameraStatus.isFreeForCapture(false))
                            LiveFragment.refreshLive();
                    }
                    break;
                case 38:
                    if (CameraSettings.videoAudio != null) {
                        CameraSettings.videoAudio = "off";
                        if (CameraStatus.isFreeForCapture(false))
                            LiveFragment.refreshLive();
                    }
                    break;
                case 39:
                    new Thread(new ReleaseTask(this)).start();
                    break;
                case 41:
                    // videoTimelapse feeds CameraStatus.isLive, which decides whether a "record"
                    // status counts as isRecording or as isVideoRecording.
                    if (CameraSettings.videoTimelapse != null) {
                        CameraSettings.videoTimelapse = "off";
                        if (CameraStatus.isFreeForCapture(false))
                            LiveFragment.refreshLive();
                    }
                    break;
                case 42:
                    if (CameraSettings.videoTimelapse != null) {
                        CameraSettings.videoTimelapse = "on";
                        if (CameraStatus.isFreeForCapture(false))
                            LiveFragment.refreshLive();
                    }
                    break;
                case 44:
                    // Unlike the audio and timelapse cases, a mode change refreshes the live view
                    // without checking whether the camera is free.
                    if (CameraSettings.mode != null) {
                        CameraSettings.mode = "photo";
                        LiveFragment.refreshLive();
                    }
                    break;
                case 45:
                    if (CameraSettings.mode != null) {
                        CameraSettings.mode = "video";
                        LiveFragment.refreshLive();
                    }
                    break;
            }
        }
    }

    @Override
    public void onFileDownload(HashMap notification) {
        Logger.log("CameraCtrl", "onFileDownload: " + notification);
        // Every download notification is passed to the download list, whatever its status.
        // "status" must be present, since equals is called on it.
        DownloadListDialog.updateDownloads(notification);
        if (notification.get("status").equals("downloaded")) {
            new Thread(new DownloadCompleteTask(this, notification)).start();
        }
    }

    @Override
    public void onThumbDownload(HashMap notification) {
        Logger.log("CameraCtrl", "onThumbDownload: " + notification);
        // Only a "downloaded" status moves the thumbnail into place. Other statuses are only
        // logged, and the download list is not updated.
        if (notification.get("status").equals("downloaded")) {
            new Thread(new ThumbCompleteTask(this, notification)).start();
        }
    }
}
