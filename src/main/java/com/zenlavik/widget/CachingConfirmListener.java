package com.zenlavik.widget;

import com.zenlavik.LiveFragment;
import com.zenlavik.SideMenuFragment;
import com.zenlavik.eeyelog.R;

/**
 * Saves the streaming caching chosen on the slider and applies it to the live view.
 */
class CachingConfirmListener implements OnSelectListener
{

    CachingConfirmListener(SettingDialog settingdialog)
    {
        host = settingdialog;
    }

    @Override
    public void onSelect(PickerDialog pickerdialog, int i)
    {
        // Same mapping as CachingSeekListener: 200 ms plus 100 ms per step.
        LiveFragment.setStreamingCaching(host.cachingSeekBar.getProgress() * 100 + 200);
        SideMenuFragment.refreshMenu(true);
        host.showMessage(host.context.getString(R.string.msg_setting_success));
    }

    final SettingDialog host;
}
