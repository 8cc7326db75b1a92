/*
 * Button handler for a HomeSIP dialog whose action depends on its message text. A message starting
 * with "Please" only dismisses the dialog; any other message records "has_been_quit" and quits the
 * app.
 */
package com.fenvedex.app.ui;

import android.app.Dialog;
import android.view.View;

class HomeSipDialogClickListener implements View.OnClickListener {
	final HomeSIP sip;	
	private final String message;
	private final Dialog dialog;

	HomeSipDialogClickListener(HomeSIP sip, String message, Dialog dialog) {
		this.sip = sip;
		this.message = message;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (message.startsWith("Please")) {
			dialog.dismiss();
		} else {
			sip.prefs.putBoolean("has_been_quit", true);
			sip.quitApp();
		}
	}
}
