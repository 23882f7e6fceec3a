/*
 * Opens a side-menu entry from the live screen: item 5 when the camera is connected, item 4 when
 * it is not.
 */
package com.zenlavik;

import android.view.View;

import com.zenlavik.camera.CameraStatus;

class SideMenuClickListener implements View.OnClickListener {
    final LiveFragment fragment;

    SideMenuClickListener(LiveFragment liveFragment) {
        this.fragment = liveFragment;
    }

    @Override
    public void onClick(View view) {
        if (CameraStatus.isAvailable(false)) {
            SideMenuFragment.selectItem(5);
        } else {
            SideMenuFragment.selectItem(4);
        }
    }
}
