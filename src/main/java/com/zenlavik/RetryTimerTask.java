package com.zenlavik;

import java.util.TimerTask;

class RetryTimerTask extends TimerTask {
    final LiveVideoListener owner;

    RetryTimerTask(LiveVideoListener listener) {
        this.owner = listener;
    }

    @Override
    public void run() {
        // Runs on the Timer thread. When isAdded() is false, neither the retry nor the count increase
        // happens.
        if (this.owner.fragment.isAdded()) {
            this.owner.fragment.startLiveStream(false);
            this.owner.fragment.retryCount++;
        }
    }
}
