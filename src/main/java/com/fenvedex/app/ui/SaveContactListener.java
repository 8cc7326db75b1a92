/*
 * Save handler for the contact-add screen. It hides the keyboard and trims the name and number,
 * then saves and closes only when both are non-empty.
 */
package com.fenvedex.app.ui;

import android.view.View;
import android.widget.Toast;

class SaveContactListener implements View.OnClickListener {

	final Contact_add activity;

	SaveContactListener(Contact_add contact_add) {
		activity = contact_add;
	}

	@Override
	public void onClick(View view) {
		if (activity.inputManager != null) {
			activity.inputManager.hideSoftInputFromWindow(activity.numberField.getWindowToken(), 0);
		}
		String name = activity.nameField.getText().toString().trim();
		String number = activity.numberField.getText().toString().trim();
		// Whitespace-only input trims to empty, so "  " counts as missing. The screen stays open
		// after the toast so the user can correct it.
		if (name.length() == 0 || number.length() == 0) {
			Toast.makeText(activity.getApplicationContext(), "Please enter Name & Number", Toast.LENGTH_LONG).show();
			return;
		}
		activity.saveContact(name, number);
		activity.finish();
	}
}
