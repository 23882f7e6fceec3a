/*
 * Background loop that asks the camera for its battery level about once a minute and has the
 * fragment refresh the icon. It stops on interrupt or once the fragment is no longer added.
 */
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
            this.owner.fragment.refreshBatteryIcon();
            try {
                // Polls once a minute. An interrupt during sleep (onPause) ends the polling.
                Thread.sleep(60000L);
            } catch (InterruptedException e) {
                break;
            }
        }
        // Clearing the field lets BatteryIconUpdater start a fresh poller on a later run.
        this.owner.fragment.batteryThread = null;
    }
}
