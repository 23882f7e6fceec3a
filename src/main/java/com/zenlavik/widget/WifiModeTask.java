package com.zenlavik.widget;

import android.net.wifi.WifiConfiguration;
import android.os.Build;

import com.zenlavik.LiveFragment;
import com.zenlavik.camera.CameraController;
import com.zenlavik.camera.CameraSettings;
import com.zenlavik.eeyelog.R;

/**
 * Runs off the main thread and acts only on index 0 (AP) or 1 (Station); any other index does
 * nothing, and no message is shown.
 */
class WifiModeTask implements Runnable {
    final WifiModeListener listener;

    WifiModeTask(WifiModeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Live view is reloaded before any camera call, and every path below that keeps the
        // session calls refreshLive.
        LiveFragment.reloadLive();
        if (listener.dialog.selectedIndex == 0) { //AP
            // setParam is sent only when an address is known. Success means the "error" entry
            // equals Integer 0.
            if (CameraSettings.ip == null || !CameraController.setParam("wifi_mode", listener.dialog.options[listener.dialog.selectedIndex]).get("error").equals(0)) {
                LiveFragment.refreshLive();
                listener.dialog.showMessage(listener.dialog.context.getString(R.string.msg_setting_fail));
                return;
            }
            // Captured before shutdown so the reconnect task gets the camera's SSID that was in use
            // when the mode was set.
            String ssid = CameraSettings.wifiSsid;
            listener.dialog.showMessage(listener.dialog.context.getString(R.string.msg_setting_success));
            // The reconnect sequence runs only when phone Wi-Fi is off. Its order is: request
            // wifi_reconnect, shut down the controller, enable Wi-Fi, then post the switch to the
            // main thread. With Wi-Fi on, the phone stays on the camera and live view comes back.
            if (!listener.dialog.wifiHelper.isWifiEnabled()) {
                CameraController.setParam("wifi_reconnect", null);
                CameraController.shutdown(false);
                listener.dialog.wifiHelper.setEnabled(true);
                listener.dialog.runOnMainThread(new WifiModeReconnectTask(this, ssid));
            } else {
                LiveFragment.refreshLive();
            }
        } else if (listener.dialog.selectedIndex == 1) { //Station
            WifiConfiguration config = listener.dialog.wifiHelper.getConfiguration();
            if (config == null || CameraSettings.ip == null) {
                LiveFragment.refreshLive();
                listener.dialog.showMessage(listener.dialog.context.getString(R.string.msg_setting_fail));
                return;
            }
            String ssid = CameraSettings.wifiSsid;
            // Use the SSID and passphrase the camera reports, else fall back to defaults
            String xml = (String) CameraController.sendJson("/?custom=1&cmd=3029").get("param");
            if (xml != null && xml.contains("<SSID>") && xml.contains("<PASSPHRASE>")) {
                // Offsets 6 and 12 are the lengths of "<SSID>" and "<PASSPHRASE>", so only the
                // text between the tags is kept; "<SSID>cam</SSID>" gives "cam".
                config.SSID = xml.substring(xml.indexOf("<SSID>") + 6, xml.indexOf("</SSID>"));
                config.preSharedKey = xml.substring(xml.indexOf("<PASSPHRASE>") + 12, xml.indexOf("</PASSPHRASE>"));
            } else {
                // Defaults fill only the fields that are still null.
                if (config.SSID == null) config.SSID = listener.activity.getString(R.string.folder_name) + "_" + Build.MODEL;
                if (config.preSharedKey == null) config.preSharedKey = "12345678";
            }
            // Credentials go as "SSID:key" before the mode change; if this fails, the mode is
            // never sent.
            if (!CameraController.setParam("wifi_station", config.SSID + ":" + config.preSharedKey).get("error").equals(0)) {
                LiveFragment.refreshLive();
                listener.dialog.showMessage(listener.dialog.context.getString(R.string.msg_setting_fail));
                return;
            }
            if (!CameraController.setParam("wifi_mode", listener.dialog.options[listener.dialog.selectedIndex]).get("error").equals(0)) {
                LiveFragment.refreshLive();
                listener.dialog.showMessage(listener.dialog.context.getString(R.string.msg_setting_fail));
                return;
            }
            listener.dialog.showMessage(listener.dialog.context.getString(R.string.msg_setting_success));
            if (!listener.dialog.wifiHelper.isHotspotEnabled()) {
                CameraController.setParam("wifi_reconnect", null);
                CameraController.shutdown(false);
                listener.dialog.wifiHelper.connect(config.SSID, config.preSharedKey, 2, true);
                listener.dialog.runOnMainThread(new WifiStationReconnectTask(this, ssid));
            } else {
                LiveFragment.refreshLive();
            }
        }
    }
}
