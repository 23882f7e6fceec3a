/*
 * Shows the message as a short toast through ToastUtil in the host's context, unless the main
 * activity is finishing.
 */
package com.zenlavik.widget;

import com.zenlavik.MainActivity;

class ToastTask implements Runnable
{

    ToastTask(SettingDialog settingdialog, String s)
    {
        host = settingdialog;
        message = s;
    }

    @Override
    public void run()
    {
        if (!MainActivity.instance.isFinishing())
            ToastUtil.makeToast(host.context, message, 0).show();
    }

    final SettingDialog host;
    final String message;
}
