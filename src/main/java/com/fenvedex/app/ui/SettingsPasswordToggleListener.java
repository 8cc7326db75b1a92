package com.fenvedex.app.ui;

import android.widget.CompoundButton;

import com.fenvedex.app.R;

/**
 * Same password toggle as the login screen: 128 shows the text, and 129 adds TYPE_CLASS_TEXT,
 * which masks it.
 */
class SettingsPasswordToggleListener implements CompoundButton.OnCheckedChangeListener {
    final Settings settings;

    SettingsPasswordToggleListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            settings.showPasswordBox.setButtonDrawable(R.drawable.check_pressed);
            settings.passwordField.setInputType(128);
        } else {
            settings.showPasswordBox.setButtonDrawable(R.drawable.check_normal);
            settings.passwordField.setInputType(129);
        }
    }
}
