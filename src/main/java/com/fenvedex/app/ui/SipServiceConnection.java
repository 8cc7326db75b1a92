/*
 * Publishes the bound SIP service into the static HomeSIP.sipService when the binding connects,
 * and sets it to null on disconnect. Callers such as the dial handlers test it for null before
 * use.
 */
package com.fenvedex.app.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenvedex.app.api.SipServiceStub;

class SipServiceConnection implements ServiceConnection {

	final HomeSIP owner;

	SipServiceConnection(HomeSIP homesip) {
		owner = homesip;
	}

	@Override
	public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		HomeSIP.sipService = SipServiceStub.asInterface(ibinder);
	}

	@Override
	public void onServiceDisconnected(ComponentName componentname) {
		HomeSIP.sipService = null;
	}
}
