/*
 * When the camera reports nothing running, starts ResetTask on a new thread; otherwise the choice
 * is ignored.
 */
package com.zenlavik.widget;

import com.zenlavik.camera.CameraStatus;

class ResetListener implements OnSelectListener
{

    ResetListener(SettingDialog settingdialog)
    {
        host = settingdialog;
    }

    @Override
    public void onSelect(PickerDialog pickerdialog, int i)
    {
        if (CameraStatus.isNothingRunning(true))
            (new Thread(new ResetTask(this))).start();
    }

    final SettingDialog host;
}
