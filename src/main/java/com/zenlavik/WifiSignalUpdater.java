/*
 * Shows the phone's Wi-Fi signal strength as one of four icons while the live controls are visible
 * and hides the icon when they are not.
 */
package com.zenlavik;

import android.net.wifi.WifiManager;
import android.view.View;

import com.zenlavik.eeyelog.R;

class WifiSignalUpdater implements Runnable {
    final LiveFragment fragment;

    WifiSignalUpdater(LiveFragment liveFragment) {
        this.fragment = liveFragment;
    }

    @Override
    public void run() {
        // Nothing is touched when the fragment is not added.
        if (this.fragment.isAdded()) {
            if (this.fragment.showControls) {
                // With 4 buckets calculateSignalLevel yields levels 0 to 3, one case each below.
                int signalLevel = WifiManager.calculateSignalLevel(this.fragment.wifiHelper.getRssi(), 4);
                boolean connected = this.fragment.wifiHelper.isConnected();
                switch (signalLevel) {
                    case 0:
                        this.fragment.wifiImage.setImageResource(R.drawable.wifi_signal0);
                        // At the weakest level the icon shows only while connected; 0 and 8 are
                        // the values of View.VISIBLE and View.GONE.
                        this.fragment.wifiImage.setVisibility(connected ? 0 : 8);
                        return;
                    case 1:
                        this.fragment.wifiImage.setImageResource(R.drawable.wifi_signal1);
                        this.fragment.wifiImage.setVisibility(View.VISIBLE);
                        return;
                    case 2:
                        this.fragment.wifiImage.setImageResource(R.drawable.wifi_signal2);
                        this.fragment.wifiImage.setVisibility(View.VISIBLE);
                        return;
                    case 3:
                        this.fragment.wifiImage.setImageResource(R.drawable.wifi_signal3);
                        this.fragment.wifiImage.setVisibility(View.VISIBLE);
                        return;
                    default:
                        return;
                }
            }
            // Controls hidden: INVISIBLE keeps the icon's space in the layout, unlike GONE.
            this.fragment.wifiImage.setVisibility(View.INVISIBLE);
        }
    }
}
