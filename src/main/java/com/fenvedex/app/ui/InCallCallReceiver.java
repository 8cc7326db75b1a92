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
			if (activity.service != null) {
				try {
					synchronized (activity.callMutex) {
						activity.callsInfo = activity.service.getCalls();
						activity.runOnUiThread(new CallUiUpdater(activity));
					}
				} catch (RemoteException e) {
					AppLog.error("InCallActivity", "Not able to retrieve calls");
				}
			}
		} else if (action.equals("com.fenvedex.app.service.MEDIA_CHANGED")) {
			if (activity.service != null) {
				try {
					MediaState mediaState = activity.service.getCurrentMediaState();
					AppLog.debug("InCallActivity", "Media update ...."
							+ mediaState.isMicrophoneMute);
					synchronized (activity.callMutex) {
						if (!mediaState.equals(activity.lastMediaState)) {
							activity.lastMediaState = mediaState;
							activity.runOnUiThread(new CallRefreshRunnable(
									activity));
						}
					}

				} catch (RemoteException e) {
					AppLog.logException("InCallActivity",
							"Can't get the media state ", e);
				}
			}
		} else if (action.equals("com.fenvedex.app.service.SHOW_SAS")) {
			SipCallSession call = intent
					.getParcelableExtra("call_info");

			String callId = intent.getStringExtra(Intent.EXTRA_SUBJECT);
			activity.runOnUiThread(new ZrtpConfirmDialogListener(activity, call, callId));
		}
		
	}
}
