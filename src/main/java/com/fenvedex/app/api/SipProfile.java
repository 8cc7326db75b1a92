/*
 * Maps an account row to public fields and back. The Cursor constructor reads whatever columns a
 * query returned, getContentValues writes them for insert or update, and getProfileFromDbId loads
 * one row by id through DBProvider. The URIs name the provider's accounts and status tables.
 */
package com.fenvedex.app.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * A stored SIP account, one row of DBProvider's accounts table.
 */
public class SipProfile {
    public static final Uri ACCOUNT_URI = Uri.parse("content://com.fenvedex.app.db/accounts");
    public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse("content://com.fenvedex.app.db/accounts/");
    public static final Uri ACCOUNT_STATUS_URI = Uri.parse("content://com.fenvedex.app.db/accounts_status");

    /**
     * -1 means not stored; getProfileFromDbId returns it when no row matches.
     */
    public long id = -1;
    public String displayName, username, password, accId, regUri, realm, scheme, domain;
    public String[] proxies;
    public int dataType, transport, regTimeout, retryInterval, keepAliveInterval, rtpPort;
    public boolean active = true;

    public SipProfile() {
    }

    /**
     * Reads the known columns that the cursor has; the others keep their defaults.
     */
    public SipProfile(Cursor c) {
        // number falls back to its default when the column is absent or null. A row without an id
        // column keeps -1, and one without active counts as active.
        id = number(c, "id", id);
        active = number(c, "active", 1) == 1;
        displayName = text(c, "display_name");
        accId = text(c, "acc_id");
        regUri = text(c, "reg_uri");
        realm = text(c, "realm");
        scheme = text(c, "scheme");
        username = text(c, "username");
        // The password is kept in the data column.
        password = text(c, "data");
        dataType = (int) number(c, "datatype", 0);
        transport = (int) number(c, "transport", 0);
        regTimeout = (int) number(c, "reg_timeout", 0);
        retryInterval = (int) number(c, "retry_interval", 0);
        keepAliveInterval = (int) number(c, "ka_interval", 0);
        rtpPort = (int) number(c, "rtp_port", 0);
        // The column holds the list joined with '|', as getContentValues writes it: "a|b" gives
        // [a, b], while null or empty leaves proxies null.
        String proxy = text(c, "proxy");
        if (!TextUtils.isEmpty(proxy)) {
            proxies = proxy.split("\\|");
        }
        // A null regUri leaves domain null; a value without a colon is used whole, so "host" gives
        // "host".
        if (regUri != null) {
            // "sip:host:port" gives "host"
            String[] parts = regUri.split(":");
            domain = parts[parts.length > 1 ? 1 : 0];
        }
    }

    private static String text(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? null : c.getString(i);
    }

    private static long number(Cursor c, String column, long def) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? def : c.getLong(i);
    }

    /**
     * Values for insert and update; the id is left to the database.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("active", active ? 1 : 0);
        values.put("display_name", displayName);
        values.put("acc_id", accId);
        values.put("reg_uri", regUri);
        // Null proxies are stored as NULL; otherwise they are joined with '|' so that the
        // constructor can split them back.
        values.put("proxy", proxies == null ? null : TextUtils.join("|", proxies));
        values.put("realm", realm);
        values.put("scheme", scheme);
        values.put("username", username);
        values.put("data", password);
        values.put("datatype", dataType);
        values.put("transport", transport);
        values.put("reg_timeout", regTimeout);
        values.put("retry_interval", retryInterval);
        values.put("ka_interval", keepAliveInterval);
        values.put("rtp_port", rtpPort);
        return values;
    }

    /**
     * The stored account with that id, or a profile with id -1 when there is none.
     */
    public static SipProfile getProfileFromDbId(Context context, long id, String[] projection) {
        SipProfile profile = new SipProfile();
        // For accounts/<id>, DBProvider replaces any selection with id=<id>, and id is the primary
        // key, so at most one row comes back.
        Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(ACCOUNT_ID_URI_BASE, id), projection, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                profile = new SipProfile(c);
            }
            // The cursor is closed whether or not a row was found; a null cursor keeps the default
            // profile.
            c.close();
        }
        return profile;
    }
}
