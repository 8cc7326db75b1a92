/*
 * Content observer that logs each change notification delivered through its handler and asks the
 * shared registration state to reload its account.
 */
package com.fenvedex.app.ui;

import android.database.ContentObserver;
import android.os.Handler;

import com.fenvedex.app.utils.AppLog;

class AccountStatusObserver extends ContentObserver {
    final RegistrationState state;

    public AccountStatusObserver(RegistrationState state, Handler handler) {
        super(handler);
        this.state = state;
    }

    @Override
    public void onChange(boolean selfChange) {
        AppLog.debug("AccountChooserButton", "Accounts status.onChange( " + selfChange + ")");

        this.state.reloadAccount();
    }
}
