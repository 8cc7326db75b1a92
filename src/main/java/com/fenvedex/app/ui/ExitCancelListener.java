/*
 * Cancel handler for the exit dialog. It dismisses the dialog, ignoring any failure, and returns
 * the home tab host to the tab stored in returnTab.
 */
package com.fenvedex.app.ui;

import android.view.View;

class ExitCancelListener implements View.OnClickListener {

	final Exit_app1 owner;

	ExitCancelListener(Exit_app1 exit_app1) {
		owner = exit_app1;
	}

	@Override
	public void onClick(View view) {
		try {
			owner.dialog.dismiss();
		} catch (Exception exception) {
		}
		HomeSIP.getInstance().getTabHost().setCurrentTab(owner.returnTab);
	}
}
