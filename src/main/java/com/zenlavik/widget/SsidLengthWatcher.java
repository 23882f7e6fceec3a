package com.zenlavik.widget;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;

class SsidLengthWatcher implements TextWatcher {
    final SettingDialog settings;

    SsidLengthWatcher(SettingDialog settings) {
        this.settings = settings;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The negative button is enabled only while s is 1 to 32 characters and the password
        // field is 8 to 32; a 7-character password keeps it disabled.
        if (s.length() >= 1 && s.length() <= 32 && settings.passwordEdit.length() >= 8 && settings.passwordEdit.length() <= 32) {
            settings.findButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
        } else {
            settings.findButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
