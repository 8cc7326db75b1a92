/*
 * Button handler whose action depends on its label. A label starting with "Please" dismisses the
 * dialog and shows tab 1; any other label records "has_been_quit" and exits the app.
 */
package com.fenvedex.app.ui;

import android.view.View;

class ExitDialogClickListener implements View.OnClickListener {
	private final String label;
	final Exit_app1 owner;

	ExitDialogClickListener(Exit_app1 exitapp1, String label) {
		owner = exitapp1;
		this.label = label;
	}

	@Override
	public void onClick(View view) {
		if (label.startsWith("Please")) {
			owner.dialog.dismiss();
			HomeSIP.getInstance().getTabHost().setCurrentTab(1);
		} else {
			owner.prefs.putBoolean("has_been_quit", true);
			owner.exitApp();
		}
	}
}
