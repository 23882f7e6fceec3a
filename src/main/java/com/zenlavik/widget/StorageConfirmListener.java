/*
 * When the camera is idle, saves the storage choice from the host's selectedIndex. Index 0 or 1 is
 * written to preferences as storageType, followed by a side-menu refresh and a success message.
 * Any other index, or a camera that is not idle, changes nothing.
 */
package com.zenlavik.widget;

import com.zenlavik.MyApplication;
import com.zenlavik.SideMenuFragment;
import com.zenlavik.camera.CameraStatus;
import com.zenlavik.eeyelog.R;

class StorageConfirmListener implements OnSelectListener
{

    StorageConfirmListener(SettingDialog settingdialog)
    {
        host = settingdialog;
    }

    @Override
    public void onSelect(PickerDialog pickerdialog, int i)
    {
        // StorageSelectListener sets selectedIndex as the user picks a row, so this step reads it
        // instead of its own i.
        if (CameraStatus.isIdle(true))
            if (host.selectedIndex == 0)
            {
                MyApplication.getPreferences().edit().putInt("storageType", 0).commit();
                SideMenuFragment.refreshMenu(true);
                host.showMessage(host.context.getString(R.string.msg_setting_success));
            } else
            if (host.selectedIndex == 1)
            {
                MyApplication.getPreferences().edit().putInt("storageType", 1).commit();
                SideMenuFragment.refreshMenu(true);
                host.showMessage(host.context.getString(R.string.msg_setting_success));
            }
    }

    final SettingDialog host;
}
