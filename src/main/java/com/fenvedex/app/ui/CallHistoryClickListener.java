/*
 * Starts a SIP call to the number held by the call-history screen. It dials only when the
 * registration label reads "Registered" and the SIP service is bound; otherwise a toast asks the
 * user to register.
 */
package com.fenvedex.app.ui;

import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

class CallHistoryClickListener implements View.OnClickListener {

	final CallLogs_historyActivity owner;

	CallHistoryClickListener(CallLogs_historyActivity activity) {
		owner = activity;
	}

	@Override
	public void onClick(View view) {
		String number = owner.number;
		if (!TextUtils.isEmpty(number)) {
			try {
				CharSequence status = RegistrationState.statusText.getText();
				if (status.equals("Registered")) {
					// The static reloadNeeded flag is set before dialing, and while it stays true
					// it blocks further calls from here. This listener never clears it.
					if ((HomeSIP.sipService != null) && (!CallLogs_historyActivity.reloadNeeded)) {
						CallLogs_historyActivity.reloadNeeded = true;
						HomeSIP.sipService.makeCall(number, 1, null);
					}
				} else {
					Toast.makeText(owner.getApplicationContext(), "Please Register", Toast.LENGTH_SHORT).show();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

}
