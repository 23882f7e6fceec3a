/*
 * Answers the picker's choice by starting a card format, whatever index it reports; neither the
 * picker nor the index is read.
 */
package com.zenlavik.widget;

import com.zenlavik.camera.CameraStatus;

class FormatSdListener implements OnSelectListener
{

    FormatSdListener(SettingDialog settingdialog)
    {
        host = settingdialog;
    }

    @Override
    public void onSelect(PickerDialog pickerdialog, int i)
    {
        // Starts FormatSdTask on its own thread, and only when no other camera operation is running.
        if (CameraStatus.isNothingRunning(true))
            (new Thread(new FormatSdTask(this))).start();
    }

    /**
     * Read by FormatSdTask for the context, the messages and the main-thread hand-off.
     */
    final SettingDialog host;
}
