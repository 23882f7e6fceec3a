/*
 * UI-thread step after a hotspot change drops the camera: a download preview or camera-mode file
 * list is replaced by the live fragment, and a local-mode list is refreshed.
 */
package com.zenlavik;

class WifiApEnabledUiTask implements Runnable
{
    final WifiApEnabledTask parent;

    WifiApEnabledUiTask(WifiApEnabledTask parent) {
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
