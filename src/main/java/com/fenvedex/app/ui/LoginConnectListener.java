/*
 * Connect button on the login screen: it sets Login.visible, hides the soft keyboard when an input
 * manager exists, then starts the login attempt.
 */
package com.fenvedex.app.ui;

import android.view.View;

class LoginConnectListener implements View.OnClickListener {
    final Login login;

    LoginConnectListener(Login login) {
        this.login = login;
    }

    @Override
    public void onClick(View v) {
        Login.visible = true;

        if (login.inputMethodManager != null) {
            login.inputMethodManager.hideSoftInputFromWindow(login.passwordField.getWindowToken(), 0);
        }
        login.attemptLogin();
    }
}
