/*
 * Flips settings.passwordCheck on click. setChecked then fires that check box's own checked-change
 * listener when its state changes.
 */
package com.zenlavik.widget;

import android.view.View;

class PasswordVisibilityClickListener implements View.OnClickListener {
    final SettingDialog settings;

    PasswordVisibilityClickListener(SettingDialog settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.passwordCheck.setChecked(!settings.passwordCheck.isChecked());
    }
}
