/*
 * Stores the picked storage row in the host's selectedIndex, where StorageConfirmListener reads
 * it.
 */
package com.zenlavik.widget;

class StorageSelectListener implements OnSelectListener
{

    StorageSelectListener(SettingDialog settingdialog)
    {
        host = settingdialog;
    }

    @Override
    public void onSelect(PickerDialog pickerdialog, int i)
    {
        host.selectedIndex = i;
    }

    final SettingDialog host;
}
