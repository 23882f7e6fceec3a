/*
 * Pager listener for FileListFragment that reacts only to page selection. It records the new tab,
 * moves the tab bar and shows it, and refreshes the selected page if its view exists. Index
 * positions match because FilePagerAdapter serves pages from the same fileList.
 */
package com.zenlavik;

import android.support.v4.view.ViewPager;

class FilePageChangeListener implements ViewPager.OnPageChangeListener
{
    final FileListFragment fragment;

    FilePageChangeListener(FileListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only onPageSelected below does work. This one and onPageScrollStateChanged ignore their
     * arguments.
     */
    @Override
    public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
        return;
    }

    @Override
    public void onPageScrollStateChanged( int state ) {
        return;
    }

    // Page selected: sync the tab bar and refresh the page if it is ready
    @Override
    public void onPageSelected( int position ) {
        // currentTab is set first, so the selection bar's buttons act on the page now shown.
        fragment.currentTab = position;
        fragment.tabLayout.selectTab( position, true );
        fragment.tabLayout.setBarVisible( true, true );
        // A page that is not ready is shown without a refresh.
        if ( fragment.fileList.get( position ).isReady() )
            fragment.fileList.get( position ).refresh();
    }
}
