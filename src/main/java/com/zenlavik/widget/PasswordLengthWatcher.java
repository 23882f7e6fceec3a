package com.zenlavik.widget;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;

class PasswordLengthWatcher implements TextWatcher {
    final SettingDialog settings;

    PasswordLengthWatcher(SettingDialog settings) {
        this.settings = settings;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The negative button is enabled only while s is 8 to 32 characters and the SSID field
        // is 1 to 32; a 33-character SSID disables it.
        if (s.length() >= 8 && s.length() <= 32 && settings.ssidEdit.length() >= 1 && settings.ssidEdit.length() <= 32) {
            settings.findButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
        } else {
            settings.findButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
