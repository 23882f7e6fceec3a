/*
 * UI-thread half of RecordTimeSyncTask. It reaches the fragment through owner.owner.fragment and
 * writes formatDuration(recordSeconds) into recordingTimeText.
 */
package com.zenlavik;

class RecordTimeTextUpdater implements Runnable {
    final RecordTimeSyncTask owner;

    RecordTimeTextUpdater(RecordTimeSyncTask task) {
        this.owner = task;
    }

    @Override
    public void run() {
        // Runs on the UI thread; skipped if isAdded() has turned false in the meantime.
        if (this.owner.owner.fragment.isAdded()) {
            this.owner.owner.fragment.recordingTimeText.setText(this.owner.owner.fragment.formatDuration(this.owner.owner.fragment.recordSeconds));
        }
    }
}
