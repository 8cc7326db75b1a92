/*
 * Turns a tap on a call-log row into an outgoing call. It reads the number and name from the row's
 * text views and saves the number under "call_history_number". It then dials through the shared
 * SIP service, but only when the call list is non-empty, the registration label reads "Registered"
 * and the service is bound.
 */
package com.fenvedex.app.ui;

import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvedex.app.R;
import com.fenvedex.app.utils.AppPreferences;

class CallLogsItemClickListener implements android.widget.AdapterView.OnItemClickListener {

	final CallLogsActivity activity;

	CallLogsItemClickListener(CallLogsActivity callLogsActivity) {
		activity = callLogsActivity;

	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		String callNumber, callName;
		callNumber = ((TextView) (view.findViewById(R.id.textView_remote))).getText().toString().trim();
		callName = ((TextView) (view.findViewById(R.id.textView_name_added))).getText().toString().trim();
		AppPreferences savePrefer = new AppPreferences(activity.getApplicationContext());
		savePrefer.putString("call_history_number", callNumber);
		// With a null or empty static call list, the tap only saves the number.
		if (CallLogsActivity.callLogs != null && CallLogsActivity.callLogs.size() > 0) {
			if (RegistrationState.statusText.getText().equals("Registered"))
				try {
					if (HomeSIP.sipService == null) {

						Toast.makeText(activity.getApplicationContext(), "Please Register", Toast.LENGTH_SHORT).show();

					} else {
						// The fromHistory flag blocks a second history call while one is pending;
						// only a remote failure clears it here.
						if (!CallLogsActivity.fromHistory) {
							CallLogsActivity.fromHistory = true;
							HomeSIP.sipService.makeCall(callNumber, 1, null);
						}
					}
				} catch (RemoteException e) {
					CallLogsActivity.fromHistory = false;
					e.printStackTrace();
				}
			else {
				Toast.makeText(activity.getApplicationContext(), "Please Register", Toast.LENGTH_SHORT).show();
			}
		}
		return;
	}
}
