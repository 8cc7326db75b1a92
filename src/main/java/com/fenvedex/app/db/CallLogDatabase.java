/*
 * Reads and writes the calllog table through its own DBManager; open forces the database open, and
 * close releases it.
 */
package com.fenvedex.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * The local call log. Types: 1 incoming, 2 outgoing, 3 missed.
 */
public class CallLogDatabase {
    private final DBManager dbManager;

    public CallLogDatabase(Context context) {
        dbManager = new DBManager(context);
    }

    public void open() {
        dbManager.open();
    }

    public void close() {
        dbManager.close();
    }

    /**
     * The calls with that number, newest first; each row is [id, number, date ms, duration s, type].
     */
    public ArrayList<ArrayList<Object>> getCallLogs(String number) {
        ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
        // Element types are Long, String, Long, Long and Integer, so callers cast in that order. A
        // number with no calls gives an empty list.
        Cursor c = dbManager.getReadableDatabase().query("calllog", new String[] { "id", "number", "date", "duration", "type" },
                "number=?", new String[] { number }, null, null, "date DESC");
        while (c.moveToNext()) {
            ArrayList<Object> row = new ArrayList<Object>();
            row.add(c.getLong(0));
            row.add(c.getString(1));
            row.add(c.getLong(2));
            row.add(c.getLong(3));
            row.add(c.getInt(4));
            rows.add(row);
        }
        c.close();
        return rows;
    }

    /**
     * Returns the new row id, or -1 if SQLite can't insert the row.
     */
    public long insert(String number, long dateMs, long durationSec, int type) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("date", dateMs);
        values.put("duration", durationSec);
        values.put("type", type);
        return dbManager.getWritableDatabase().insert("calllog", null, values);
    }
}
