/*
 * Turns the seek bar's progress into two labels on the host setting dialog: a named level and a
 * time in milliseconds.
 */
package com.zenlavik.widget;

import android.widget.SeekBar;

import com.zenlavik.eeyelog.R;

class CachingSeekListener
    implements SeekBar.OnSeekBarChangeListener
{

    CachingSeekListener(SettingDialog settingdialog)
    {
        host = settingdialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Progress 0–2 picks the item_responsive label, 3–7 item_normal, and 8 or more
        // item_smooth.
        if (i < 3)
            host.levelText.setText(host.context.getString(R.string.item_responsive));
        else
        if (i < 8)
            host.levelText.setText(host.context.getString(R.string.item_normal));
        else
            host.levelText.setText(host.context.getString(R.string.item_smooth));
        // Each step adds 100 ms to a 200 ms base, so progress 0 shows "200 ms" and progress 5
        // shows "700 ms".
        host.valueText.setText((new StringBuilder()).append(i * 100 + 200).append(" ms").toString());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final SettingDialog host;
}
