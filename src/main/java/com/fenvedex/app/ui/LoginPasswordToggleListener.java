package com.fenvedex.app.ui;

import android.widget.CompoundButton;

import com.fenvedex.app.R;

/**
 * Shows or hides the login password. 128 is TYPE_TEXT_VARIATION_PASSWORD on its own, and 129 adds
 * TYPE_CLASS_TEXT, which masks the input.
 */
class LoginPasswordToggleListener implements CompoundButton.OnCheckedChangeListener {
    final Login login;

    LoginPasswordToggleListener(Login login) {
        this.login = login;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            login.showPasswordBox.setButtonDrawable(R.drawable.check_pressed);
            login.passwordField.setInputType(128);
        } else {
            login.showPasswordBox.setButtonDrawable(R.drawable.check_normal);
            login.passwordField.setInputType(129);
        }
    }
}
