/*
 * UI-thread follow-up to ConnectTask: after a disconnect it moves any camera-backed screen off
 * camera content, then either starts a Wi-Fi switch with a polling thread or configures at once.
 */
package com.zenlavik;

class ConnectUiTask implements Runnable
{
    final boolean connected;
    final ConnectTask parent;

    ConnectUiTask(ConnectTask parent, boolean connected) {
        this.parent = parent;
        this.connected = connected;
    }

    @Override
    public void run() {
        if ( connected ) {
            // A download preview or camera-mode file list shows camera files, so the live fragment
            // takes over; a local-mode list is only refreshed.
            if ( PreviewFragment.isPreviewVisible() && PreviewFragment.isDownloadPreview() ) {
                LiveFragment.getLiveFragment( false );
            } else if ( FileListFragment.isFragmentShowing() ) {
                if ( FileListFragment.isCameraModeActive() )
                    LiveFragment.getLiveFragment( false );
                else
                    FileListFragment.refreshIfVisible();
            }
        }
        if ( parent.switchWifi ) {
            // WifiStateReceiver reads configuring to require that the connected SSID match the
            // title before configuring resumes.
            parent.activity.configuring = true;
            parent.activity.showSwitchingState( parent.dialog, parent.ssid );
            new Thread( new WifiPollTask(this) ).start();
        } else {
            // Without switchWifi, configuring starts at once on the current network.
            parent.activity.startConfiguring( parent.dialog, parent.ssid );
        }
    }
}
