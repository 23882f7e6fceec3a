/*
 * Posted by WifiPollTask when no SSID was requested and a saved network exists on the hotspot:
 * configures with a null SSID while the switching message is still shown.
 */
package com.zenlavik;

import com.zenlavik.eeyelog.R;

class SwitchFallbackTask implements Runnable
{
    final WifiPollTask parent;

    SwitchFallbackTask(WifiPollTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if ( parent.parent.parent.dialog.isDialogShown() && parent.parent.parent.activity.messageView != null
                && parent.parent.parent.activity.messageView.getText().equals( parent.parent.parent.activity.getString( R.string.msg_wifi_switching ) ) )
            parent.parent.parent.activity.startConfiguring( parent.parent.parent.dialog, null );
    }
}
