package com.zenlavik;

import com.zenlavik.camera.CameraController;

class BatteryPoller implements Runnable {
    final BatteryIconUpdater owner;

    BatteryPoller(BatteryIconUpdater updater) {
        this.owner = updater;
    }

    @Override
    public void run() {
        while (!Thread.interrupted() && this.owner.fragment.isAdded()) {
            CameraController.fetchSetting("battery_level");
            this.owner.fragment.refreshStatusIcons();
            try {
                // Polls once a minute. An interrupt during sleep is swallowed and its flag
                // cleared, so looping continues while isAdded() holds.
                Thread.sleep(60000L);
            } catch (Exception ignored) {
            }
        }
        this.owner.fragment.playbackThread = null;
    }
}
