package com.zenlavik;

import java.util.ArrayList;

import com.zenlavik.data.StatusListener;

/**
 * Only results are used. List updates are ignored.
 */
class ResultCallback implements StatusListener {
    
    final FileListFragment owner;

    ResultCallback(FileListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onListUpdated(ArrayList paramArrayList) {
    }

    @Override
    public void onResult(boolean paramBoolean, String paramString,
                  ArrayList paramArrayList) {
        // The action bar is refreshed with the result text whether or not the result succeeded.
        this.owner.actionBar.update(this.owner.folderPath, paramString);
    }
}
