package com.zenlavik;

import android.view.View;

class MenuButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    MenuButtonClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        // Each handler is tried in turn until one of them consumes the click
        if (SideMenuFragment.handleBackPress(this.activity) || PreviewFragment.stopPlaybackOrBack(this.activity) || !FileListFragment.handleBack(this.activity)) {
        }
    }
}
