/*
 * Sends a DTMF tone for a dialpad key click, reading the tone code from the clicked view's tag.
 */
package com.fenvedex.app.ui;

import android.os.RemoteException;
import android.view.View;

import com.fenvedex.app.utils.AppLog;

class DtmfKeyClickListener implements View.OnClickListener {
	final InCallActivity22 activity;
	
	DtmfKeyClickListener(InCallActivity22 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The tag must parse as an int or parseInt throws; a tag "7" sends code 7.
		int keyCode = Integer.parseInt(v.getTag().toString());
		activity.inCallController.restartTimer();

		// A call id of -1 means no live call, so no tone is sent.
		if (activity.sipService != null && activity.currentSession.getCallId() != -1) {
			try {
				activity.sipService.sendDtmf(activity.currentSession.getCallId(), keyCode);
				activity.dialFeedback.giveFeedback(1);
			} catch (RemoteException e) {
				AppLog.exception("InCallActivity", "Was not able to send dtmf tone",
						e);
			}
		}
	}
}
