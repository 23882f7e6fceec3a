package com.zenlavik.widget;

import com.zenlavik.camera.CameraStatus;

class InfoListener implements OnSelectListener
{

    InfoListener(SettingDialog settingdialog)
    {
        host = settingdialog;
    }

    @Override
    public void onSelect(PickerDialog pickerdialog, int i)
    {
        // Starts InfoTask on its own thread, and only when no other camera operation is running.
        if (CameraStatus.isNothingRunning(true))
            (new Thread(new InfoTask(this))).start();
    }

    final SettingDialog host;
}
