package com.fenvedex.app.ui;

import android.content.ComponentName;
import android.content.Intent;

/** Thread to load Service */
class HomeSipStarterThread extends Thread {
	final HomeSIP sip;
	
	HomeSipStarterThread(HomeSIP sip, String threadName) {
		super(threadName);
		this.sip = sip;
	}

	@Override
	public void run() {
		Intent intent = new Intent("com.fenvedex.app.service.SipService");
		// An intent with only an action is refused for services on newer hosts; the package names this app's own
		intent.setPackage(sip.getPackageName());
		intent.putExtra("outgoing_activity", new ComponentName(sip, HomeSIP.class));
		// Starting the service before binding keeps it running after the activity unbinds.
		sip.startService(intent);

		sip.bindToService();
	}
}
