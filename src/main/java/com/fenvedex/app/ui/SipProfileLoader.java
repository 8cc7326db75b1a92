package com.fenvedex.app.ui;

import com.fenvedex.app.account.AccountHelper;
import com.fenvedex.app.api.SipProfile;
import com.fenvedex.app.db.DBProvider;

/**
 * Loads profile id 1 and fetches the account balance; nothing happens if no profile exists.
 */
class SipProfileLoader implements Runnable {

	final Dialerpage dialerPage;

	SipProfileLoader(Dialerpage dialerpage) {
		dialerPage = dialerpage;
	}

	@Override
	public void run() {
		SipProfile sipprofile = SipProfile.load(dialerPage.getApplicationContext(), 1L, DBProvider.contentUri);
		if (sipprofile != null) {
			AccountHelper.fetchBalance(Dialerpage.balance, Splash.serverUrl, sipprofile.userName, sipprofile.password, sipprofile.domain, dialerPage.getApplicationContext());
		}
	}
}
