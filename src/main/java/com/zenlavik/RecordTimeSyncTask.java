/*
 * Refreshes the recording-time label of ClockHandler's fragment. On the calling thread it asks the
 * camera for the elapsed time and stores it in fragment.recordSeconds when the reply is valid. It
 * then hands RecordTimeTextUpdater to the UI thread to show the value.
 */
package com.zenlavik;

import com.zenlavik.camera.CameraController;

import java.util.HashMap;

class RecordTimeSyncTask implements Runnable {
    final ClockHandler owner;

    RecordTimeSyncTask(ClockHandler handler) {
        this.owner = handler;
    }

    @Override
    public void run() {
        // The reply must contain an "error" key, because equals is called on its value.
        HashMap recordTime = CameraController.getRecordTime();
        // Overwrites the elapsed seconds only on error 0 with a param present; otherwise the local
        // count stands.
        if (recordTime.get("error").equals(0) && recordTime.containsKey("param")) {
            this.owner.fragment.recordSeconds = ((Integer) recordTime.get("param")).intValue();
        }
        // Label changes must run on the UI thread.
        this.owner.fragment.runOnUiThread(new RecordTimeTextUpdater(this));
    }
}
