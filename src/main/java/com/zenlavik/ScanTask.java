/*
 * Builds camera candidates keyed by address and valued by SSID, then tries to connect to each in
 * turn on this background thread. Saved networks supply either all camera MACs or the single key
 * matching the requested SSID; without saved networks, the current gateway is the only candidate.
 * Each attempt first posts the candidate's name to the title, and the outcome goes to
 * ScanResultUiTask or ScanNoResultTask.
 */
package com.zenlavik;

import com.zenlavik.camera.CameraController;
import com.zenlavik.camera.CameraSettings;
import com.zenlavik.widget.PickerDialog;

import java.util.HashMap;

class ScanTask implements Runnable
{
    final MainActivity activity;
    final String ssid;
    final PickerDialog dialog;

    ScanTask(MainActivity activity, String ssid, PickerDialog dialog) {
        this.activity = activity;
        this.ssid = ssid;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        HashMap<String, String> map = new HashMap<String, String>();

        if ( activity.wifiManager.hasSavedNetwork( null ) ) {
            if ( ssid == null ) {
                HashMap<String, String> nameMap = activity.wifiManager.getCameraMacs();
                for ( String bssid : nameMap.keySet() ) {
                    // A MAC whose name has no stored preference gets an empty SSID.
                    String text = MyApplication.getPreferences().getString( nameMap.get( bssid ), "" );
                    map.put( bssid, text );
                }
            } else {
                String key = activity.findKeyForValue( ssid );
                if ( key != null )
                    map.put( key, ssid );
            }
        } else if ( activity.wifiManager.isConnected() ) {
            // Keyed by the gateway IP of the current network and valued by its SSID.
            map.put( activity.wifiManager.getGatewayIp(), activity.wifiManager.getConnectedSsid() );
        }

        // try each candidate until a camera connection succeeds
        if ( map.size() > 0 ) {
            boolean ready = false;
            // savedSsid ends as the SSID that connected, or the last one tried if none did;
            // HashMap iteration order decides which is last.
            String savedSsid = "";
            for ( String key : map.keySet() ) {
                final String title = map.get( key );
                savedSsid = title;
                activity.runOnUiThread( new ShowScanResultTask( this, map, key ) );
                ready = CameraController.connect( key );
                if ( ready ) {
                    CameraSettings.selectedSsid = map.get( key );
                    break;
                }
            }
            activity.runOnUiThread( new ScanResultUiTask( this, ready, savedSsid ) );
        } else {
            activity.runOnUiThread( new ScanNoResultTask(this) );
        }
    }
}
