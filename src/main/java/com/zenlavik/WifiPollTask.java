/*
 * Background poll started by ConnectUiTask that moves the phone onto the camera's network while
 * the switching dialog stays shown. With Wi-Fi on, each pass either waits for a connection or
 * scans for the target SSID, then enables its saved configuration or opens the Wi-Fi settings.
 * With Wi-Fi off and the hotspot on, it looks for a saved camera matching the target and posts
 * SwitchConnectTask or SwitchFallbackTask. Polling ends when the dialog closes, Wi-Fi connects, a
 * hotspot task is posted or the sleep is interrupted.
 */
package com.zenlavik;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import java.util.HashMap;
import java.util.List;

class WifiPollTask implements Runnable
{
    final ConnectUiTask parent;

    WifiPollTask(ConnectUiTask parent) {
        this.parent = parent;
    }

    // Polls once a second while the dialog is shown until the wanted network is reached
    @Override
    public void run() {
        // connectionPending becomes true once enableNetwork has been requested for the target, or
        // the Wi-Fi settings were opened for it.
        parent.parent.activity.connectionPending = false;
        // i counts passes only to pace scans; the dialog being shown is the loop's only condition,
        // so closing it stops polling at the next check.
        for ( int i = 0; parent.parent.dialog.isDialogShown(); ++i ) {
            if ( parent.parent.activity.wifiManager.isWifiEnabled() ) {
                if ( parent.parent.activity.connectionPending || parent.parent.ssid == null ) {
                    if ( parent.parent.activity.wifiManager.isConnected() )
                        break;
                    // Scans are requested on passes 0, 3, 6 and so on, so about every three
                    // seconds.
                    if ( i % 3 == 0 )
                        parent.parent.activity.wifiManager.startScan();
                } else {
                    if ( i % 3 == 0 )
                        parent.parent.activity.wifiManager.startScan();
                    // Results are read on every pass, including passes without a new scan request,
                    // so a match from an earlier scan can still be acted on.
                    List<ScanResult> results = parent.parent.activity.wifiManager.getScanResults();
                    if ( results != null ) {
                        for ( ScanResult scan : results ) {
                            if ( scan.SSID.equals( parent.parent.ssid ) ) {
                                // configured network ids store the SSID in quotes
                                List<WifiConfiguration> configs = parent.parent.activity.wifiManager.getConfiguredNetworks();
                                int netId = -1;
                                if ( configs != null ) {
                                    for ( WifiConfiguration config : configs ) {
                                        if ( config.SSID.equals( "\"" + parent.parent.ssid + "\"" ) ) {
                                            netId = config.networkId;
                                            break;
                                        }
                                    }
                                }
                                // netId stays -1 when no configured network has the quoted SSID.
                                if ( netId != -1 ) {
                                    parent.parent.activity.connectionPending = true;
                                    parent.parent.activity.wifiManager.enableNetwork( netId );
                                } else {
                                    // The settings open once; later passes only wait for the
                                    // user's connection, as after enableNetwork.
                                    parent.parent.activity.connectionPending = true;
                                    parent.parent.activity.startActivity( new Intent( "android.settings.WIFI_SETTINGS" ) );
                                }
                                // Only the first scan result with the target SSID is handled in a
                                // pass.
                                break;
                            }
                        }
                    }
                }
            } else {
                if ( parent.parent.activity.wifiManager.isHotspotEnabled() ) {
                    if ( parent.parent.ssid == null ) {
                        // With no target SSID, any saved network is enough for the fallback.
                        if ( parent.parent.activity.wifiManager.hasSavedNetwork( null ) ) {
                            parent.parent.activity.runOnUiThread( new SwitchFallbackTask(this) );
                            break;
                        }
                    } else {
                        HashMap<String, String> map = parent.parent.activity.wifiManager.getCameraMacs();
                        for ( String key : map.keySet() ) {
                            // Each camera MAC's name is looked up in preferences, defaulting to
                            // empty, and compared with the target SSID.
                            String ssid = MyApplication.getPreferences().getString( map.get( key ), "" );
                            if ( ssid.equals( parent.parent.ssid ) ) {
                                parent.parent.activity.runOnUiThread( new SwitchConnectTask(this) );
                                return;
                            }
                        }
                    }
                }
            }
            try {
                Thread.sleep( 1000 );
            } catch ( Exception exception ) {
                // An interrupted sleep ends polling.
                break;
            }
        }
    }
}
