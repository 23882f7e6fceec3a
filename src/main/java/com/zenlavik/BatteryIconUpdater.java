/*
 * Maps the camera's battery level string to a battery icon on the live screen and shows or hides
 * that icon. When no poller is running, it starts the background BatteryPoller that keeps the
 * level fresh. It reads the shared static CameraSettings.batteryLevel and writes the fragment's
 * batteryThread field, which BatteryPoller clears when it stops.
 */
package com.zenlavik;

import android.view.View;

import com.zenlavik.camera.CameraSettings;
import com.zenlavik.eeyelog.R;

class BatteryIconUpdater implements Runnable {
    final LiveFragment fragment;

    BatteryIconUpdater(LiveFragment liveFragment) {
        this.fragment = liveFragment;
    }

    @Override
    public void run() {
        if (this.fragment.isAdded()) {
            if (this.fragment.showControls && CameraSettings.batteryLevel != null) {
                // An unrecognised level string leaves the previous icon in place, but the view is
                // still made visible below.
                if (CameraSettings.batteryLevel.equals("full")) {
                    this.fragment.batteryImage.setImageResource(R.drawable.battery_full);
                } else if (CameraSettings.batteryLevel.equals("medium")) {
                    this.fragment.batteryImage.setImageResource(R.drawable.battery_60percent);
                } else if (CameraSettings.batteryLevel.equals("low")) {
                    this.fragment.batteryImage.setImageResource(R.drawable.battery_20percent);
                } else if (CameraSettings.batteryLevel.equals("empty") || CameraSettings.batteryLevel.equals("exhausted")) {
                    this.fragment.batteryImage.setImageResource(R.drawable.battery_empty);
                } else if (CameraSettings.batteryLevel.equals("charge")) {
                    this.fragment.batteryImage.setImageResource(R.drawable.battery_charging);
                }
                this.fragment.batteryImage.setVisibility(View.VISIBLE);
                // Start the periodic battery poll once
                if (this.fragment.batteryThread == null) {
                    // batteryThread doubles as the "already started" flag; the poller sets it back
                    // to null on exit, so a later run can start a new one.
                    this.fragment.batteryThread = new Thread(new BatteryPoller(this));
                    this.fragment.batteryThread.start();
                }
                return;
            }
            // Reached when controls are hidden or no level is known yet; if the fragment is not
            // added, nothing changes.
            this.fragment.batteryImage.setVisibility(View.GONE);
        }
    }
}
