package com.fenvedex.app.ui;

import android.text.InputType;
import android.widget.CompoundButton;

import com.fenvedex.app.R;

/**
 * Shows or hides the login password. TYPE_TEXT_VARIATION_PASSWORD on its own shows the text, and
 * with TYPE_CLASS_TEXT it masks the input.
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
            login.passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            login.showPasswordBox.setButtonDrawable(R.drawable.check_normal);
            login.passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
