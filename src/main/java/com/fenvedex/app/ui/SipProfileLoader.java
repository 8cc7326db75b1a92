package com.fenvedex.app.ui;

import com.fenvedex.app.account.AccountHelper;
import com.fenvedex.app.api.SipProfile;
import com.fenvedex.app.db.DBProvider;

/**
 * Runnable that loads the account stored under database id 1. It then fetches that account's
 * balance from Splash.serverUrl into the dialer's static balance view.
 */
class SipProfileLoader implements Runnable {

	final Dialerpage dialerPage;

	SipProfileLoader(Dialerpage dialerpage) {
		dialerPage = dialerpage;
	}

	@Override
	public void run() {
		SipProfile sipprofile = SipProfile.getProfileFromDbId(dialerPage.getApplicationContext(), 1L, DBProvider.ACCOUNT_FULL_PROJECTION);
		// Only a profile whose id is not -1 triggers the request, which passes its username,
		// password and domain.
		if (sipprofile.id != -1) {
			AccountHelper.fetchBalance(Dialerpage.balance, Splash.serverUrl, sipprofile.username, sipprofile.password, sipprofile.domain, dialerPage.getApplicationContext());
		}
	}
}
