package com.zenlavik;

class ConnectCheckRunnable implements Runnable {

    final ConnectRunnable owner;

    ConnectCheckRunnable(ConnectRunnable connectrunnable)
    {
        super();
        owner = connectrunnable;
    }

    @Override
    public void run()
    {
        // Skips every update unless the fragment is added. Otherwise it refreshes the menu and the file view
        // that is showing, or switches to the live view in download preview or local mode.
        if(owner.owner.fragment.isAdded())
        {
            SideMenuFragment.notifyMenuChanged();
            if(PreviewFragment.isPreviewVisible() && PreviewFragment.isDownloadPreview())
                LiveFragment.getLiveFragment(false);
            else
            if(FileListFragment.isFragmentShowing())
                if(FileListFragment.isCameraModeActive())
                    LiveFragment.getLiveFragment(false);
                else
                    FileListFragment.refreshIfVisible();
        }
    }
}
