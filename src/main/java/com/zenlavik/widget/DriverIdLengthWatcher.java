package com.zenlavik.widget;

import android.content.DialogInterface;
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
            settings.findButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
        } else {
            settings.findButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
