/*
 * Handles taps on side-menu group headers according to the group MenuItem's type. A tap opens the
 * camera or phone folder list, shows the download list dialog, or starts a camera reconnect on a
 * new thread.
 */
package com.zenlavik;

import android.view.View;
import android.widget.ExpandableListView;

import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;
import com.zenlavik.widget.DownloadListDialog;

class GroupClickListener implements ExpandableListView.OnGroupClickListener {

    final SideMenuFragment fragment;

    GroupClickListener(SideMenuFragment sidemenufragment)
    {
        super();
        fragment = sidemenufragment;
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandablelistview, View view, int i, long l)
    {
        switch(((MenuItem)fragment.groupItems.get(i)).type)
        {
        case 1:
            // Camera files open only when the status checks pass: a Novatek camera must have
            // nothing running, other cameras must be free for capture, and an Ambarella camera
            // must also be idle.
            if((CameraStatus.isNovatek() ? CameraStatus.isNothingRunning(true) : CameraStatus.isFreeForCapture(true))
                    && (!CameraStatus.isAmbarella() || CameraStatus.isIdle(true)))
                FileListFragment.showFragment(true, fragment.activity.getString(R.string.title_camera_folder), true);
            break;

        case 2:
            FileListFragment.showFragment(true, fragment.activity.getString(R.string.title_phone_folder), false);
            break;

        case 3:
            DownloadListDialog.showDownloadList(fragment.activity);
            break;

        case 6:
            if(CameraStatus.isAvailable(false))
            {
                new Thread(new ConnectRunnable(this)).start();
            }
            break;

        default:
            break;
        }
        // Returning false leaves the list's normal expand and collapse of the group in place.
        return false;
    }
}
