/*
 * Reads one account's row from the account-status provider, addressed by appending the id to
 * ACCOUNT_STATUS_URI.
 */
package com.fenvedex.app.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;

import com.fenvedex.app.api.SipProfile;

public class RegistrationStatusLookup {

    /**
     * The account's stored status; inactive with no text when the service has written none.
     */
    public static RegistrationStatus getStatus(Context context, long accountId) {
        RegistrationStatus status = new RegistrationStatus();
        Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(SipProfile.ACCOUNT_STATUS_URI, accountId),
                new String[] { "active", "status_text" }, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                // Only an integer 1 counts as active, and only the first row is read; with no row
                // the defaults stay, inactive with null text.
                status.active = c.getInt(0) == 1;
                status.statusText = c.getString(1);
            }
            c.close();
        }
        return status;
    }
}
