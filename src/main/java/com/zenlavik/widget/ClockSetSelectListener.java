/*
 * Stores the picked position in settings.selectedIndex and does nothing else; no camera call
 * happens here.
 */
package com.zenlavik.widget;

class ClockSetSelectListener implements OnSelectListener {
    final SettingDialog settings;

    ClockSetSelectListener(SettingDialog settings) {
        this.settings = settings;
    }

    @Override
    public void onSelect(PickerDialog dialog, int which) {
        settings.selectedIndex = which;
    }
}
