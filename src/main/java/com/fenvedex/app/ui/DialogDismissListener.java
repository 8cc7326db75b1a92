/*
 * Click handler that dismisses the dialog passed in at construction; the stored HomeSIP reference
 * plays no part in the click.
 */
package com.fenvedex.app.ui;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {
	private final Dialog dialog;
	final HomeSIP sip;
	
	DialogDismissListener(HomeSIP sip, final Dialog closeDialogListener) {
		dialog = closeDialogListener;
		this.sip = sip;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
