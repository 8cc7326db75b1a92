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
	public void onItemClick(AdapterView adapterview, View view, int i, long l) {
		TextView textview=(TextView)view.findViewById(R.id.txt_contactname);
		String s = textview.getText().toString().trim();
		String s2 = ((TextView) view.findViewById(R.id.txt_contactid)).getText().toString().trim();
		Intent intent = new Intent(owner, ContactDetails.class);
		intent.putExtra("contact_name", s);
		intent.putExtra("contact_id", s2);
		owner.startActivity(intent);
	}
}
