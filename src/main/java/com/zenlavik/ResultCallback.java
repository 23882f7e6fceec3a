/*
 * Status listener for FileListFragment. It ignores intermediate updates, and when the operation
 * finishes it puts the fragment's screenTitle and the reported string into the action bar.
 */
package com.zenlavik;

import java.util.ArrayList;

import com.zenlavik.media.StatusListener;

class ResultCallback implements StatusListener {
    
    final FileListFragment owner;

    ResultCallback(FileListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onUpdate(ArrayList paramArrayList) {
    }

    @Override
    public void onFinished(boolean paramBoolean, String paramString,
                  ArrayList paramArrayList) {
        this.owner.actionBar.setTexts(this.owner.screenTitle, paramString);
    }
}
