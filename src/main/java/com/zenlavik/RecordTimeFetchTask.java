/*
 * Worker that reads the elapsed recording time from the camera and restarts the ClockHandler's
 * indicator chain from that value.
 */
package com.zenlavik;

import com.zenlavik.camera.CameraController;

import java.util.HashMap;

class RecordTimeFetchTask implements Runnable {
    final ClockHandler owner;

    RecordTimeFetchTask(ClockHandler handler) {
        this.owner = handler;
    }

    @Override
    public void run() {
        int i = -1;
        HashMap recordTime = CameraController.getRecordTime();
        if (recordTime.get("error").equals(0)) {
            i = ((Integer) recordTime.get("param")).intValue();
        }
        this.owner.fragment.recordSeconds = i;
        // A failed request or a negative value becomes 0, so the next tick draws instead of
        // re-entering the -1 fetch branch.
        this.owner.fragment.recordSeconds = this.owner.fragment.recordSeconds < 0 ? 0 : this.owner.fragment.recordSeconds;
        // Dropping queued ticks before posting keeps a single message-1 chain running.
        this.owner.removeMessages(1);
        this.owner.sendEmptyMessage(1);
    }
}
