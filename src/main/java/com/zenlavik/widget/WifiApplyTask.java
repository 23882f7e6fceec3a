package com.zenlavik.widget;

import com.zenlavik.LiveFragment;
import com.zenlavik.MyApplication;
import com.zenlavik.camera.CameraController;
import com.zenlavik.camera.CameraSettings;
import com.zenlavik.eeyelog.R;

class WifiApplyTask implements Runnable {
    final WifiApplyListener owner;

    WifiApplyTask(WifiApplyListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LiveFragment.reloadLive();
        // The password is sent only if the SSID was accepted, so error holds the first failure.
        Object error = CameraController.setParam("wifi_ssid", owner.settings.ssidEdit.getText().toString()).get("error");
        if (error.equals(0)) error = CameraController.setParam("wifi_password", owner.settings.passwordEdit.getText().toString()).get("error");
        if (!error.equals(0)) {
            LiveFragment.refreshLive();
            owner.settings.showMessage(owner.settings.context.getString(R.string.msg_setting_fail));
            return;
        }
        // If the camera accepts wifi_reconnect, the controller is shut down and the switch is
        // posted to the main thread, which saves the credentials. Otherwise live view comes back,
        // success is still shown and the credentials are saved here.
        if (CameraController.setParam("wifi_reconnect", null).get("error").equals(0)) {
            // The switch finds the camera by the name saved under its MAC, so the new name goes
            // there before the session ends.
            String mac = owner.settings.wifiHelper.getCameraMacs().get(CameraSettings.ip);
            if (mac != null)
                MyApplication.getPreferences().edit().putString(mac, owner.settings.ssidEdit.getText().toString()).commit();
            CameraController.shutdown(false);
            owner.settings.showMessage(owner.settings.context.getString(R.string.msg_setting_success));
            owner.settings.runOnMainThread(new WifiApplyReconnectTask(this));
        } else {
            LiveFragment.refreshLive();
            owner.settings.showMessage(owner.settings.context.getString(R.string.msg_setting_success));
            String ssid = owner.settings.ssidEdit.getText().toString();
            String password = owner.settings.passwordEdit.getText().toString();
            owner.settings.wifiHelper.saveCredentials(ssid, password);
        }
    }
}
