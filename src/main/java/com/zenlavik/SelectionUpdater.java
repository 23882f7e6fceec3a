/*
 * Keeps the file list's selection header in step with the counts: stores both counts, sets the
 * title and sets the three action icons.
 */
package com.zenlavik;

import android.view.View;

import com.zenlavik.eeyelog.R;

class SelectionUpdater implements SelectionCountListener
{
    final FileListFragment fragment;

    SelectionUpdater(FileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelectionChanged( int selectableCount, int selectedCount ) {
        // 2 selected of 5 gives the title "(2/5)".
        fragment.selectableCount = selectableCount;
        fragment.selectedCount = selectedCount;
        fragment.actionBar.setTexts( "(" + selectedCount + "/" + selectableCount + ")", null );

        // The first icon shows the download image in camera mode and the share image otherwise,
        // and is hidden when nothing is selected.
        fragment.firstIcon.setImageResource( fragment.isCameraMode ? R.drawable.download : R.drawable.share );
        fragment.firstIcon.setVisibility( selectedCount == 0 ? View.INVISIBLE : View.VISIBLE );

        // Select-all shows while some items are unselected; at 5 of 5 it switches to
        // select-cancel.
        fragment.secondIcon.setImageResource( selectedCount < selectableCount ? R.drawable.select_all : R.drawable.select_cancel );

        fragment.thirdIcon.setImageResource( R.drawable.delete );
        fragment.thirdIcon.setVisibility( selectedCount != 0 ? View.VISIBLE : View.INVISIBLE );
    }
}
