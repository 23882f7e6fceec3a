package com.zenlavik.widget;

import com.zenlavik.LiveFragment;
import com.zenlavik.MainActivity;
import com.zenlavik.SideMenuFragment;

/**
 * Posted to the main thread after a station mode change; switches the app to the camera's captured SSID.
 */
class WifiStationReconnectTask implements Runnable {
    final WifiModeTask task;
    final String ssid;

    WifiStationReconnectTask(WifiModeTask task, String ssid) {
        this.task = task;
        this.ssid = ssid;
    }

    @Override
    public void run() {
        // Does nothing once the activity is finishing.
        if (MainActivity.instance.isFinishing()) return;
        LiveFragment.refreshLive();
        SideMenuFragment.refreshMenu(true);
        MainActivity.instance.startCameraSwitch(ssid, true);
    }
}
