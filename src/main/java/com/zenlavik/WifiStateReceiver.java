/*
 * Keeps the camera link in step with Wi-Fi, hotspot and connectivity broadcasts. While the camera
 * is ready, Wi-Fi leaving the enabled state, the hotspot leaving state 13 or Wi-Fi losing its
 * connection each start a background task that disconnects the camera. A newly connected Wi-Fi
 * network may instead resume a pending switch dialog or start a camera switch, and signal changes
 * refresh the live Wi-Fi icon.
 */
package com.zenlavik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;

class WifiStateReceiver extends BroadcastReceiver
{
    final MainActivity activity;

    WifiStateReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive( Context context, Intent intent ) {
        // While needsReconnectCheck is set, every broadcast is ignored.
        if ( activity.needsReconnectCheck )
            return;

        String action = intent.getAction();
        if ( action.equals( "android.net.wifi.WIFI_STATE_CHANGED" ) ) {
            // A missing extra reads as disabled, which counts as not enabled.
            int state = intent.getIntExtra( "wifi_state", WifiManager.WIFI_STATE_DISABLED );
            if ( CameraStatus.isReady( false, false ) && state != WifiManager.WIFI_STATE_ENABLED )
                ( new Thread( new WifiEnabledTask(this) ) ).start();
        }
        else if ( action.equals( "android.net.wifi.WIFI_AP_STATE_CHANGED" ) ) {
            // 14 = access point failed, 13 = access point enabled
            int state = intent.getIntExtra( "wifi_state", 14 );
            if ( CameraStatus.isReady( false, false ) && state != 13 )
                ( new Thread( new WifiApEnabledTask(this) ) ).start();
        }
        else if ( action.equals( "android.net.conn.CONNECTIVITY_CHANGE" ) ) {
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra( "networkInfo" );
            // With the camera ready, a Wi-Fi state other than connected drops the camera link.
            // Otherwise a connected Wi-Fi network may resume setup.
            if ( CameraStatus.isReady( false, false ) && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.getState() != NetworkInfo.State.CONNECTED ) {
                ( new Thread( new ConnectivityLostTask(this) ) ).start();
            } else if ( networkInfo.getTypeName().equals( "WIFI" ) && networkInfo.getState() == NetworkInfo.State.CONNECTED ) {
                // Setup resumes only while the progress dialog still shows the switching message;
                // any other Wi-Fi connection starts a camera switch if the camera is not
                // available.
                if ( activity.progressDialog != null && activity.progressDialog.isDialogShown() && activity.messageView != null
                        && activity.messageView.getText().equals( activity.getString( R.string.msg_wifi_switching ) ) ) {
                    // With configuring set, the connected SSID must equal the title text, so
                    // joining another network does not resume setup; without it, configuring
                    // starts with no SSID.
                    if ( activity.configuring ) {
                        String actual = activity.titleView.getText().toString();
                        if ( actual.equals( activity.wifiManager.getConnectedSsid() ) )
                            activity.startConfiguring( activity.progressDialog, actual );
                    } else {
                        activity.startConfiguring( activity.progressDialog, null );
                    }
                } else if ( !CameraStatus.isAvailable( false ) ) {
                    activity.startCameraSwitch( null, false );
                }
            } else if ( networkInfo.getTypeName().equals( "mobile" ) && networkInfo.getState() == NetworkInfo.State.CONNECTED ) {
                // nothing is done when mobile data connects
            }
        } else if ( action.equals( "android.net.wifi.RSSI_CHANGED" ) ) {
            // Signal-strength changes only ask LiveFragment to refresh its Wi-Fi icon.
            LiveFragment.refreshWifiIconIfVisible();
        }
    }
}
