/*
 * Creates the SQLite file with its three tables on first use. At version 1, onCreate runs only
 * when the file doesn't exist yet.
 */
package com.fenvedex.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: accounts, their status in the SIP service and the local call log.
 */
public class DBManager extends SQLiteOpenHelper {

    public DBManager(Context context) {
        super(context, "fenvedex.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE accounts (id INTEGER PRIMARY KEY AUTOINCREMENT, active INTEGER, wizard TEXT,"
                + " display_name TEXT, acc_id TEXT, reg_uri TEXT, proxy TEXT, realm TEXT, scheme TEXT, username TEXT,"
                + " data TEXT, datatype INTEGER, transport INTEGER, reg_timeout INTEGER, retry_interval INTEGER,"
                + " ka_interval INTEGER, rtp_port INTEGER)");
        // id is not autoincrement here: it is the account's own id, so DBProvider's replace keeps
        // one status row per account.
        db.execSQL("CREATE TABLE accounts_status (id INTEGER PRIMARY KEY, active INTEGER, status_text TEXT)");
        db.execSQL("CREATE TABLE calllog (id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                + " duration INTEGER, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opening the writable database runs onCreate, if needed, before any query.
     */
    public void open() {
        getWritableDatabase();
    }
}
