/*
 * Links the in-call activity to the SIP service. On connect it wraps the binder, loads the current
 * calls, marks the service connected and posts a UI update and a refresh. On disconnect it clears
 * the flag and the session list.
 */
package com.fenvedex.app.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.fenvedex.app.api.SipServiceStub;
import com.fenvedex.app.utils.AppLog;

class InCallServiceConnection implements ServiceConnection {
	final InCallActivity22 activity;

	InCallServiceConnection(InCallActivity22 activity){
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.sipService = SipServiceStub.asInterface(binder);

		try {
			// sipService is assigned before this call, so it stays set even if getCalls throws and
			// serviceConnected is left unchanged.
			activity.sessions = activity.sipService.getCalls();

			activity.serviceConnected = true;
			activity.runOnUiThread(new CallUiUpdater(activity));
			activity.runOnUiThread(new CallRefreshRunnable(activity));
		} catch (RemoteException e) {
			AppLog.exception("InCallActivity", "Can't get back the call", e);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.serviceConnected = false;
		activity.sessions = null;
	}
}
