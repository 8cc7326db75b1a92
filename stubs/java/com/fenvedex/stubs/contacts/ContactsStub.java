// Stands in for the phone's contacts provider (authority "com.android.contacts"), which Robolectric
// lacks. It keeps contacts, their numbers and starred flags in an in-memory SQLite database and
// serves what the dialer's screens ask: the contacts list, starring, a contact's numbers, a name
// by number, a contact by its uri, the (always empty) photo, and a new contact's inserts.
package com.fenvedex.stubs.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;

public class ContactsStub extends ContentProvider {
    private static final int CONTACTS = 1, CONTACT = 2, PHOTO = 3, PHONES = 4, PHONE_LOOKUP = 5,
            RAW_CONTACTS = 6, DATA = 7;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
        MATCHER.addURI("com.android.contacts", "contacts/#", CONTACT);
        MATCHER.addURI("com.android.contacts", "contacts/#/photo", PHOTO);
        MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
        MATCHER.addURI("com.android.contacts", "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI("com.android.contacts", "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI("com.android.contacts", "data", DATA);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // One raw contact is one contact, with the same id.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " starred INTEGER NOT NULL DEFAULT 0)");
        // A phone row keeps its number in data1 and its type in data2 (Phone.NUMBER, Phone.TYPE).
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " data1 TEXT, data2 INTEGER)");
        db.execSQL("CREATE VIEW contacts_view AS SELECT _id, display_name, starred, _id AS lookup,"
                + " EXISTS (SELECT 1 FROM phones WHERE contact_id = contacts._id) AS has_phone_number FROM contacts");
        db.execSQL("CREATE VIEW phones_view AS SELECT phones._id AS _id, contact_id, data1, data2,"
                + " display_name, starred, contact_id AS lookup FROM phones JOIN contacts ON contacts._id = contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("contacts_view", projection, selection, selectionArgs, null, null, sortOrder);
            case CONTACT:
                return db.query("contacts_view", projection, "_id = ?", new String[] { uri.getLastPathSegment() },
                        null, null, sortOrder);
            case PHOTO:
                return new MatrixCursor(projection);
            case PHONES:
                return db.query("phones_view", projection, selection, selectionArgs, null, null, sortOrder);
            // Matches the number exactly against data1. The real contacts provider compares phone
            // lookups loosely, so a number written another way finds nothing here.
            case PHONE_LOOKUP:
                return db.query("phones_view", projection, "data1 = ?", new String[] { uri.getLastPathSegment() },
                        null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                // The given values are ignored, so any account name or type for the raw contact is
                // dropped, unlike the real provider, which stores them.
                id = db.insert("contacts", "display_name", new ContentValues());
                break;
            case DATA:
                // Data rows: the name goes to the contact, a phone number to its numbers.
                String contactId = values.getAsString("raw_contact_id");
                String mimeType = values.getAsString("mimetype");
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    ContentValues name = new ContentValues();
                    name.put("display_name", values.getAsString(StructuredName.DISPLAY_NAME));
                    db.update("contacts", name, "_id = ?", new String[] { contactId });
                    id = Long.parseLong(contactId);
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    ContentValues phone = new ContentValues();
                    phone.put("contact_id", contactId);
                    phone.put(Phone.NUMBER, values.getAsString(Phone.NUMBER));
                    phone.put(Phone.TYPE, values.getAsInteger(Phone.TYPE));
                    id = db.insert("phones", null, phone);
                } else {
                    throw new IllegalArgumentException("Unknown data " + mimeType);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != CONTACTS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int count = db.update("contacts", values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Every delete throws here, while the real contacts provider deletes the matching rows.
        throw new UnsupportedOperationException("No screen deletes contacts");
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, unlike the real provider, which returns MIME types such as
        // Contacts.CONTENT_TYPE for its uris.
        return null;
    }
}
