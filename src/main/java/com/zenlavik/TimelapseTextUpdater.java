package com.zenlavik;

class TimelapseTextUpdater implements Runnable {
    final TimelapseFetchTask owner;

    TimelapseTextUpdater(TimelapseFetchTask task) {
        this.owner = task;
    }

    @Override
    public void run() {
        // Runs on the UI thread; skipped if isAdded() has turned false in the meantime.
        if (this.owner.owner.fragment.isAdded()) {
            this.owner.owner.fragment.recordingTimeText.setText(this.owner.owner.fragment.formatDuration(this.owner.owner.fragment.recordingIconState));
        }
    }
}
