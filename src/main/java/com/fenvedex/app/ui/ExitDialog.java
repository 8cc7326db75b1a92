/*
 * Exit dialog whose back button acts like cancel. It dismisses the owner's dialog, ignoring
 * errors, and switches home to the owner's returnTab tab.
 */
package com.fenvedex.app.ui;

import android.app.Dialog;
import android.content.Context;

class ExitDialog extends Dialog {

	final Exit_app1 owner;

	ExitDialog(Exit_app1 exit_app1, Context context) {
		super(context);
		owner = exit_app1;
	}

	@Override
	public void onBackPressed() {
		try {
			owner.dialog.dismiss();
		} catch (Exception exception) {
		}
		HomeSIP.getInstance().getTabHost().setCurrentTab(owner.returnTab);
	}
}
