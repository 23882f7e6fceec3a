/*
 * Disconnects the camera, then, if Wi-Fi is connected, saves the current SSID through the Wi-Fi
 * manager and stores it in preferences as latest_ssid.
 */
package com.zenlavik;

import com.zenlavik.camera.CameraController;

class SaveSsidTask implements Runnable
{
    final MainActivity activity;

    SaveSsidTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CameraController.disconnect();
        if (activity.wifiManager.isConnected()) {
            String ssid = activity.wifiManager.getConnectedSsid();
            // A null SSID skips both saves.
            if (ssid != null) {
                activity.wifiManager.saveSsid(ssid);
                MyApplication.getPreferences().edit().putString("latest_ssid", ssid).commit();
            }
        }
    }
}
