package com.zenlavik;

import android.view.View;

import com.zenlavik.eeyelog.R;

class SelectionUpdater implements OnOffsetChangeListener
{
    final FileListFragment fragment;

    SelectionUpdater(FileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOffsetChanged( int count, int id ) {
        // count is the total and id the number selected, e.g. 2 of 5 gives the title "(2/5)".
        fragment.viewType = count;
        fragment.selectionListener = id;
        fragment.actionBar.setTexts( "(" + id + "/" + count + ")", null );

        fragment.firstIcon.setImageResource( fragment.isCameraMode ? R.drawable.download : R.drawable.share );
        // The first and third icons hide when nothing is selected.
        fragment.firstIcon.setVisibility( id == 0 ? View.INVISIBLE : View.VISIBLE );

        // Select-all shows until every item is selected, e.g. 5 of 5 switches it to select-cancel.
        fragment.secondIcon.setImageResource( id < count ? R.drawable.select_all : R.drawable.select_cancel );

        fragment.thirdIcon.setImageResource( R.drawable.delete );
        fragment.thirdIcon.setVisibility( id != 0 ? View.VISIBLE : View.INVISIBLE );
    }
}
