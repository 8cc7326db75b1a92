package com.fenvedex.app.ui;

import android.view.View;

/**
 * Clears Login.showing before finishing. The registration result reads this flag to decide
 * whether to show anything.
 */
class LoginCancelListener implements View.OnClickListener {
    final Login login;

    LoginCancelListener(Login login) {
        this.login = login;
    }

    @Override
    public void onClick(View v) {
        Login.showing = false;
        login.finish();
    }
}
