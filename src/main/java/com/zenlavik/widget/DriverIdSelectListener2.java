package com.zenlavik.widget;

/**
 * Only stores the picked index; nothing is sent to the camera here.
 */
class DriverIdSelectListener2 implements OnSelectListener {
    final SettingDialog settings;

    DriverIdSelectListener2(SettingDialog settings) {
        this.settings = settings;
    }

    @Override
    public void onSelect(PickerDialog dialog, int which) {
        settings.selectedIndex = which;
    }
}
