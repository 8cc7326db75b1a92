/*
 * Click handler that only dismisses the dialog given at construction; the HomeSIP reference is
 * stored but never read here.
 */
package com.fenvedex.app.ui;

import android.app.Dialog;
import android.view.View;

class DialogCloseListener implements View.OnClickListener {	
	final HomeSIP sip;
    private final Dialog dialog;        

	DialogCloseListener(HomeSIP sip, Dialog dialog) {
		this.dialog = dialog;
		this.sip = sip;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
