/*
 * A content provider over DBManager for the accounts and accounts_status tables. Each call goes
 * through match, which turns the URI into one of four codes and rejects the rest, and through
 * table, which maps the code to its table. Id URIs replace the caller's selection with that id.
 * Writes notify observers of the URI, and query registers its cursor on that URI, so open cursors
 * learn about changes. The status table is emptied each time the provider is created.
 */
package com.fenvedex.app.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Accounts (accounts, accounts/#) and their status in the SIP service (accounts_status,
 * accounts_status/#). Inserting a status replaces the row of that account id.
 */
public class DBProvider extends ContentProvider {
    /**
     * The columns SipProfile reads; the full set adds wizard, which SipProfile doesn't read.
     */
    public static final String[] ACCOUNT_PROJECTION = {
        "id", "active", "display_name", "acc_id", "reg_uri", "proxy", "realm", "scheme", "username", "data",
        "datatype", "transport", "reg_timeout", "retry_interval", "ka_interval", "rtp_port"
    };
    public static final String[] ACCOUNT_FULL_PROJECTION = {
        "id", "active", "wizard", "display_name", "acc_id", "reg_uri", "proxy", "realm", "scheme", "username", "data",
        "datatype", "transport", "reg_timeout", "retry_interval", "ka_interval", "rtp_port"
    };

    private static final int ACCOUNTS = 1, ACCOUNT_ID = 2, STATUS = 3, STATUS_ID = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("com.fenvedex.app.db", "accounts", ACCOUNTS);
        MATCHER.addURI("com.fenvedex.app.db", "accounts/#", ACCOUNT_ID);
        MATCHER.addURI("com.fenvedex.app.db", "accounts_status", STATUS);
        MATCHER.addURI("com.fenvedex.app.db", "accounts_status/#", STATUS_ID);
    }

    private DBManager dbManager;

    @Override
    public boolean onCreate() {
        dbManager = new DBManager(getContext());
        // A new process has no registrations yet
        dbManager.getWritableDatabase().delete("accounts_status", null, null);
        return true;
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        // An unknown URI fails with IllegalArgumentException before any table is touched.
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static String table(int match) {
        // Relies on match having rejected everything but the four codes, so any non-account code
        // means accounts_status.
        return match == ACCOUNTS || match == ACCOUNT_ID ? "accounts" : "accounts_status";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        if (match == ACCOUNT_ID || match == STATUS_ID) {
            // accounts/7 becomes id=? with "7", whatever selection the caller passed.
            selection = "id=?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
        }
        Cursor c = dbManager.getReadableDatabase().query(table(match), projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        long id;
        if (match == STATUS) {
            // replace inserts or overwrites by primary key, so a second status for the same
            // account id replaces the first.
            id = dbManager.getWritableDatabase().replace("accounts_status", null, values);
        } else if (match == ACCOUNTS) {
            id = dbManager.getWritableDatabase().insert("accounts", null, values);
        } else {
            // Id URIs can't be inserted into.
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned URI ends with the new row id, or with -1 when SQLite rejects the row.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        if (match == ACCOUNT_ID || match == STATUS_ID) {
            selection = "id=?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
        }
        // Returns the number of rows changed; observers are notified even when that is 0.
        int count = dbManager.getWritableDatabase().update(table(match), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Nothing deletes accounts");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
