/*
 * Receives SIP service broadcasts and routes them by action to the in-call activity. CALL_CHANGED
 * reloads the session list, MEDIA_CHANGED replaces a changed media state, and SHOW_SAS opens a
 * ZRTP confirmation for the call carried in the intent. Each UI update is posted to the UI thread
 * rather than run in onReceive.
 */
package com.fenvedex.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.fenvedex.app.api.MediaState;
import com.fenvedex.app.api.SipCallSession;
import com.fenvedex.app.utils.AppLog;

class InCallCallReceiver extends BroadcastReceiver {
	final InCallActivity22 activity;

	InCallCallReceiver(InCallActivity22 inCallActivity) {
		super();		
		activity = inCallActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.fenvedex.app.service.CALL_CHANGED")) {
			if (activity.sipService != null) {
				try {
					// The list is swapped under sessionLock so other holders of the lock see
					// either the old list or the new one; a failed remote read keeps the old list.
					synchronized (activity.sessionLock) {
						activity.sessions = activity.sipService.getCalls();
						activity.runOnUiThread(new CallUiUpdater(activity));
					}
				} catch (RemoteException e) {
					AppLog.error("InCallActivity", "Not able to retrieve calls");
				}
			}
		} else if (action.equals("com.fenvedex.app.service.MEDIA_CHANGED")) {
			if (activity.sipService != null) {
				try {
					MediaState mediaState = activity.sipService.getCurrentMediaState();
					AppLog.debug("InCallActivity", "Media update ...."
							+ mediaState.isMicrophoneMute);
					synchronized (activity.sessionLock) {
						// An equal media state posts no refresh, so repeated broadcasts with
						// unchanged state cost nothing.
						if (!mediaState.equals(activity.mediaState)) {
							activity.mediaState = mediaState;
							activity.runOnUiThread(new CallRefreshRunnable(
									activity));
						}
					}

				} catch (RemoteException e) {
					AppLog.exception("InCallActivity",
							"Can't get the media state ", e);
				}
			}
		} else if (action.equals("com.fenvedex.app.service.SHOW_SAS")) {
			// The call comes from the "call_info" parcelable and the id from EXTRA_SUBJECT, both
			// handed to the dialog runnable.
			SipCallSession call = intent
					.getParcelableExtra("call_info");

			String callId = intent.getStringExtra(Intent.EXTRA_SUBJECT);
			activity.runOnUiThread(new ZrtpConfirmDialogListener(activity, call, callId));
		}
		
	}
}
