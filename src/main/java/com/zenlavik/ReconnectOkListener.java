/*
 * Reconnect button handler: with a known SSID and either Wi-Fi or the hotspot enabled, a switch to
 * that SSID starts; otherwise a switch without an SSID starts.
 */
package com.zenlavik;

import com.zenlavik.widget.OnSelectListener;
import com.zenlavik.widget.PickerDialog;

class ReconnectOkListener implements OnSelectListener
{
    final ReconnectDialogTask parent;

    ReconnectOkListener(ReconnectDialogTask parent) {
        this.parent = parent;
    }

    @Override
    public void onSelect( PickerDialog dialog, int which ) {
        // Wi-Fi is checked before the hotspot, but both lead to the same call.
        if ( parent.ssid != null && parent.activity.wifiManager.isWifiEnabled() )
            parent.activity.startCameraSwitch( parent.ssid, true );
        else if ( parent.ssid != null && parent.activity.wifiManager.isHotspotEnabled() )
            parent.activity.startCameraSwitch( parent.ssid, true );
        else
            parent.activity.startCameraSwitch( null, false );
    }
}
