/*
 * Posted by WifiPollTask when the hotspot serves the wanted camera: starts configuring for the
 * target SSID only if the dialog still shows the Wi-Fi switching message.
 */
package com.zenlavik;

import com.zenlavik.eeyelog.R;

class SwitchConnectTask implements Runnable
{
    final WifiPollTask parent;

    SwitchConnectTask(WifiPollTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if ( parent.parent.parent.dialog.isDialogShown() && parent.parent.parent.activity.messageView != null
                && parent.parent.parent.activity.messageView.getText().equals( parent.parent.parent.activity.getString( R.string.msg_wifi_switching ) ) )
            parent.parent.parent.activity.startConfiguring( parent.parent.parent.dialog, parent.parent.parent.ssid );
    }
}
