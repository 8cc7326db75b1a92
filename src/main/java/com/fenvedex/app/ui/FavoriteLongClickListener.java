/*
 * A long-press on a favorites row opens a one-item dialog. AddFavoriteDialogListener or
 * RemoveFavoriteDialogListener handles the choice; each gets this listener and the row index so it
 * can reach the owner's list and content resolver. canAdd takes precedence over canRemove, and
 * with neither set no dialog is shown.
 */
package com.fenvedex.app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class FavoriteLongClickListener implements AdapterView.OnItemLongClickListener {

	final Favorites owner;

	FavoriteLongClickListener(Favorites favorites) {
		owner = favorites;
	}

	@Override
	public boolean onItemLongClick(AdapterView adapterview, View view, int i, long l) {
		if (owner.canAdd) {
			CharSequence addItems[] = new CharSequence[1];
			addItems[0] = "Add to Favorites";
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(owner);
			builder.setTitle("Make your selection");
			builder.setItems(addItems, new AddFavoriteDialogListener(this, i));
			AlertDialog alertdialog = builder.create();
			alertdialog.show();
		} else if(owner.canRemove){
			CharSequence removeItems[] = new CharSequence[1];
			removeItems[0] = "Remove from Favorites";
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(owner);
			builder.setTitle("Make your selection");
			builder.setItems(removeItems, new RemoveFavoriteDialogListener(this, i));
			AlertDialog alertdialog = builder.create();
			alertdialog.show();
		}

		// The long press is reported as consumed in every case, even when no dialog was shown.
		return true;
	}
}
