package com.fenvedex.app.utils;

import android.content.Context;
import android.database.Cursor;

import com.fenvedex.app.api.SipProfile;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stored active accounts: id (as a string) to display name.
 */
public class AccountNameMap {

    public static Map<String, String> getAccounts(Context context) {
        // The insertion order keeps the query's order by id.
        Map<String, String> accounts = new LinkedHashMap<String, String>();
        Cursor c = context.getContentResolver().query(SipProfile.ACCOUNT_URI, new String[] { "id", "display_name" }, "active=?",
                new String[] { "1" }, "id");
        // A null cursor gives an empty map.
        if (c != null) {
            while (c.moveToNext()) {
                accounts.put(c.getString(0), c.getString(1));
            }
            c.close();
        }
        return accounts;
    }

    /**
     * The id of the first active account with that display name, or -1.
     */
    public static long getAccountId(Context context, String displayName) {
        for (Map.Entry<String, String> account : getAccounts(context).entrySet()) {
            // Calling equals on displayName means a null stored name does not throw, but
            // displayName itself must not be null.
            if (displayName.equals(account.getValue())) {
                // Keys are ids read as strings, so they parse back to longs.
                return Long.parseLong(account.getKey());
            }
        }
        return -1;
    }
}
