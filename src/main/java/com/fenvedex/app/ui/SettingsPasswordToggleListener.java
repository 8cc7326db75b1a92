package com.fenvedex.app.ui;

import android.text.InputType;
import android.widget.CompoundButton;

import com.fenvedex.app.R;

/**
 * Same password toggle as the login screen: the password variation alone shows the text, and with
 * TYPE_CLASS_TEXT it masks it.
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
            settings.passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            settings.showPasswordBox.setButtonDrawable(R.drawable.check_normal);
            settings.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
