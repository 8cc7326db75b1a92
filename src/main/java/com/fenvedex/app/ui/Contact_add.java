/*
 * A form screen with name and number fields whose save and cancel buttons get listener objects.
 * saveContact writes the contact into the system contacts provider in three inserts.
 */
package com.fenvedex.app.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fenvedex.app.R;

/**
 * Form that adds a contact, a name with a mobile number, to the phone's contacts.
 */
public class Contact_add extends Activity {
    EditText nameField;
    EditText numberField;
    InputMethodManager inputManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact_add);
        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        nameField = (EditText) findViewById(R.id.et_contact_name);
        numberField = (EditText) findViewById(R.id.et_contact_number);
        findViewById(R.id.btn_contact_save).setOnClickListener(new SaveContactListener(this));
        findViewById(R.id.btn_contact_cancel).setOnClickListener(new CancelContactListener(this));
    }

    /** Inserts a raw contact (no account), then its name and its number. */
    void saveContact(String name, String number) {
        ContentValues values = new ContentValues();
        // A null account type and name make a local contact that is not tied to any sync account.
        values.putNull(RawContacts.ACCOUNT_TYPE);
        values.putNull(RawContacts.ACCOUNT_NAME);
        Uri rawContact = getContentResolver().insert(RawContacts.CONTENT_URI, values);
        // The new raw contact's id links the two data rows below, so this insert must come first.
        long rawContactId = ContentUris.parseId(rawContact);

        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        // MIMETYPE tells the provider which kind of data row this is; the name goes in as
        // DISPLAY_NAME.
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        getContentResolver().insert(Data.CONTENT_URI, values);

        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        // Every number is saved as a mobile number.
        values.put(Phone.TYPE, Phone.TYPE_MOBILE);
        getContentResolver().insert(Data.CONTENT_URI, values);
    }
}
