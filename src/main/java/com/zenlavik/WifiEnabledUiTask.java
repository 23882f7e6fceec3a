/*
 * UI-thread step after Wi-Fi stops being enabled: camera content in the preview or file list gives
 * way to the live fragment, and a local-mode list is refreshed.
 */
package com.zenlavik;

class WifiEnabledUiTask implements Runnable
{
    final WifiEnabledTask parent;

    WifiEnabledUiTask(WifiEnabledTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if ( PreviewFragment.isPreviewVisible() && PreviewFragment.isDownloadPreview() ) {
            LiveFragment.getLiveFragment( false );
        } else if ( FileListFragment.isFragmentShowing() ) {
            if ( FileListFragment.isCameraModeActive() )
                LiveFragment.getLiveFragment( false );
            else
                FileListFragment.refreshIfVisible();
        }
    }
}
