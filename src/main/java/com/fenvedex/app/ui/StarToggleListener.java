/*
 * Toggles the shown contact's favorite state. It flips starred in the contacts row matching
 * contactId, swaps the star icon and updates details.starred to match. starred is kept as the
 * string "0" or "1", and any other value makes a click do nothing.
 */
package com.fenvedex.app.ui;

import android.content.ContentValues;
import android.view.View;

class StarToggleListener implements View.OnClickListener {

	final ContactDetails details;

	StarToggleListener(ContactDetails contactdetails) {
		details = contactdetails;
	}

	@Override
	public void onClick(View view) {
		if (details.starred.equals("0")) {
			ContentValues contentvalues = new ContentValues();
			String args[] = new String[1];
			args[0] = details.contactId;
			contentvalues.put("starred", Integer.valueOf(1));
			// The match is on _id, so only this contact changes, whereas the favorites dialogs
			// match by display name.
			details.getContentResolver().update(android.provider.ContactsContract.Contacts.CONTENT_URI, contentvalues, "_id= ?", args);
			details.favouriteIcon.setBackgroundResource(android.R.drawable.star_big_on);
			details.starred = "1";
		} else if (details.starred.equals("1")) {
			ContentValues contentvalues = new ContentValues();
			String args[] = new String[1];
			args[0] = details.contactId;
			contentvalues.put("starred", Integer.valueOf(0));
			details.getContentResolver().update(android.provider.ContactsContract.Contacts.CONTENT_URI, contentvalues, "_id= ?", args);
			details.favouriteIcon.setBackgroundResource(android.R.drawable.star_big_off);
			details.starred = "0";
		}
	}
}
