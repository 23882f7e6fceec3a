/*
 * Toggles whether the password field shows its text: when checked, HideReturnsTransformationMethod
 * displays the characters; when unchecked, PasswordTransformationMethod masks them with dots.
 */
package com.zenlavik.widget;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

class PasswordVisibilityChangeListener implements CompoundButton.OnCheckedChangeListener {
    final SettingDialog settings;

    PasswordVisibilityChangeListener(SettingDialog settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            settings.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            settings.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
