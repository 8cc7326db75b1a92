/*
 * When a number row in contact details is tapped, it stores that number in app preferences under
 * "number", switches the home tab host to tab 1 and closes the details screen.
 */
package com.fenvedex.app.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvedex.app.R;
import com.fenvedex.app.utils.AppPreferences;

class ContactNumberClickListener implements AdapterView.OnItemClickListener {

	final ContactDetails details;

	ContactNumberClickListener(ContactDetails contactdetails) {
		details = contactdetails;
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int position, long id) {
		String number = ((TextView) view.findViewById(R.id.contact_detail_number)).getText().toString();
		if (HomeSIP.sipService != null && number.length() != 0) {
			// Numbers longer than 25 characters are rejected with a toast. For example, a
			// 26-character number takes the else branch.
			if (number.length() <= 25) {
				// While the static needsRefresh flag is set, an acceptable number is neither
				// stored nor switched to.
				if (!ContactDetails.needsRefresh) {
					Context appContext = details.getApplicationContext();
					AppPreferences appPreference = new AppPreferences(appContext);
					appPreference.putString("number", number);
					HomeSIP.getInstance().getTabHost().setCurrentTab(1);
					details.finish();
				}
			} else {
				Toast.makeText(details.getApplicationContext().getApplicationContext(), "Selected number is too Long", Toast.LENGTH_SHORT).show();
			}
		}
		// These two assignments run on every tap, even when the service is unbound or the number
		// is empty or rejected.
		Dialerpage.callPending = true;
		Dialerpage.headerText = number;

	}
}
