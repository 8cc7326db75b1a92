package com.fenvedex.app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenvedex.app.R;

/**
 * Reads the tapped row's name and id without acting on them.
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
	}
}
