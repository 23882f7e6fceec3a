/*
 * Runs on the main thread after the camera accepts wifi_reconnect. It reads the new SSID and
 * password from the dialog fields, refreshes the views, saves the credentials, and switches to
 * that SSID.
 */
package com.zenlavik.widget;

import com.zenlavik.LiveFragment;
import com.zenlavik.MainActivity;
import com.zenlavik.SideMenuFragment;

class WifiApplyReconnectTask implements Runnable {
    final WifiApplyTask owner;

    WifiApplyReconnectTask(WifiApplyTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Returns early while MainActivity is finishing, so nothing is saved and no switch starts.
        if (MainActivity.instance.isFinishing()) return;
        String newSsid = owner.owner.settings.ssidEdit.getText().toString();
        String newPassword = owner.owner.settings.passwordEdit.getText().toString();
        LiveFragment.refreshLive();
        SideMenuFragment.refreshMenu(true);
        owner.owner.settings.wifiHelper.saveCredentials(newSsid, newPassword);
        MainActivity.instance.startCameraSwitch(newSsid, true);
    }
}
