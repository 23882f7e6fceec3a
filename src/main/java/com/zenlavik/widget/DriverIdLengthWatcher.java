package com.zenlavik.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables OK only while the driver ID has 1 to 9 characters.
 */
class DriverIdLengthWatcher implements TextWatcher {
    final SettingDialog settings;

    DriverIdLengthWatcher(SettingDialog settings) {
        this.settings = settings;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() >= 1 && s.length() <= 9) {
            settings.findButton(-2).setEnabled(true);
        } else {
            settings.findButton(-2).setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
