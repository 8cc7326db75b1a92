/*
 * Click handler on the favorites screen that hides the soft keyboard, if an input manager is held,
 * and then opens the contact-add activity.
 */
package com.fenvedex.app.ui;

import android.content.Intent;
import android.view.View;

class AddContactClickListener implements View.OnClickListener {

	final Favorites owner;

	AddContactClickListener(Favorites favorites) {
		owner = favorites;
	}

	@Override
	public void onClick(View view) {
		if (owner.inputManager != null) {
			owner.inputManager.hideSoftInputFromWindow(owner.rootView.getWindowToken(), 0);
		}
		Intent intent = new Intent(owner, Contact_add.class);
		owner.startActivity(intent);
	}
}
