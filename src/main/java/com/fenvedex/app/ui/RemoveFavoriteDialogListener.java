/*
 * Handles the one-item removal dialog from a favorites long-press. Choosing it sets starred to 0
 * for contacts whose display name equals the row's text.
 */
package com.fenvedex.app.ui;

import android.content.ContentValues;
import android.content.DialogInterface;

class RemoveFavoriteDialogListener implements android.content.DialogInterface.OnClickListener {

	final FavoriteLongClickListener owner;
	/**
	 * Index of the long-pressed row. The name is read back from the owner's list with it.
	 */
	private final int position;

	RemoveFavoriteDialogListener(FavoriteLongClickListener favoritelongclicklistener, int i) {
		owner = favoritelongclicklistener;
		position = i;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
        switch (i) {
            // Only item 0 exists. Any other index returns without touching the provider.
            case 0:
                ContentValues values = new ContentValues();
                String[] args = new String[1];
                args[0] = owner.owner.list.getItemAtPosition(position).toString();
                values.put("starred", Integer.valueOf(0));
                owner.owner.getContentResolver().update(android.provider.ContactsContract.Contacts.CONTENT_URI, values, "display_name= ?", args);
                break;
            default:
                return;
        }
	}
}
