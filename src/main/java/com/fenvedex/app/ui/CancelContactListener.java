/*
 * Closes the contact-add screen without saving when its cancel control is clicked.
 */
package com.fenvedex.app.ui;

import android.view.View;

class CancelContactListener implements View.OnClickListener {

	final Contact_add activity;

	CancelContactListener(Contact_add contact_add) {
		activity = contact_add;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
