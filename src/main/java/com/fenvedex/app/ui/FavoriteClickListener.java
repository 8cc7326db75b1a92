/*
 * Reads the name and id from the tapped row's text views and trims both. It passes them as the
 * "contact_name" and "contact_id" extras, and ignores the position and id arguments.
 */
package com.fenvedex.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenvedex.app.R;

/**
 * Opens ContactDetails for the tapped row's contact name and id.
 */
class FavoriteClickListener implements AdapterView.OnItemClickListener {

	final Favorites owner;

	FavoriteClickListener(Favorites favorites) {
		owner = favorites;
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int position, long id) {
		String name = ((TextView) view.findViewById(R.id.txt_contactname)).getText().toString().trim();
		// The contact id comes from a text view in the row, not from the adapter's id argument, so
		// the row layout must include txt_contactid.
		String contactId = ((TextView) view.findViewById(R.id.txt_contactid)).getText().toString().trim();
		Intent intent = new Intent(owner, ContactDetails.class);
		intent.putExtra("contact_name", name);
		intent.putExtra("contact_id", contactId);
		owner.startActivity(intent);
	}
}
