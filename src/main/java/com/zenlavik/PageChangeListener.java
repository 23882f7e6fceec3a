package com.zenlavik;

class PageChangeListener implements android.support.v4.h.dq
{
    final FileListFragment fragment;

    PageChangeListener(FileListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only the single-int callback below does work. This one and b ignore their arguments.
     */
    @Override
    public void a( int position, float positionOffset, int positionOffsetPixels ) {
        return;
    }

    @Override
    public void b( int state ) {
        return;
    }

    // Page selected: sync the tab bar and refresh the page if it is ready
    @Override
    public void a( int position ) {
        fragment.currentTab = position;
        fragment.tabLayout.selectTab( position, true );
        fragment.tabLayout.setBarVisible( true, true );
        // Assumes every fileList entry is a FileBrowserFragment. A page that is not ready is shown
        // without a refresh.
        if ( ( (FileBrowserFragment) fragment.fileList.get( position ) ).isReady() )
            ( (FileBrowserFragment) fragment.fileList.get( position ) ).refresh();
    }
}
