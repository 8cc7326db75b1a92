/*
 * Logout button handler. It records "has_been_quit" in preferences before asking HomeSIP to log
 * out.
 */
package com.fenvedex.app.ui;

import android.view.View;

class LogoutClickListener implements View.OnClickListener {

	final HomeSIP owner;

	LogoutClickListener(HomeSIP homesip) {
		owner = homesip;
	}

	@Override
	public void onClick(View view) {
		owner.prefs.putBoolean("has_been_quit", true);
		owner.logout();
	}
}
