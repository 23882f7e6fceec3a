/*
 * UI-thread step after the camera link is lost: a download preview or camera-mode file list gives
 * way to the live fragment, while a local-mode list is refreshed.
 */
package com.zenlavik;

class ConnectivityLostUiTask implements Runnable
{
    final ConnectivityLostTask parent;

    ConnectivityLostUiTask(ConnectivityLostTask parent) {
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
