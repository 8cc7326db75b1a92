package com.fenvedex.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.fenvedex.app.account.AccountHelper;

/**
 * Maps key tags to actions: 15 deletes the character before the cursor, 13 calls, 14 opens
 * feedback email, 10 is "*", 11 is "#", and any other tag is inserted as its digits.
 */
class DialpadKeyListener implements View.OnClickListener {

	final Dialerpage dialerPage;

	DialpadKeyListener(Dialerpage dialerpage) {
		dialerPage = dialerpage;
	}

	@Override
	public void onClick(View view) {
		int i = Integer.parseInt(view.getTag().toString());
		String s = Dialerpage.numberField.getText().toString();
		boolean flag;
		if (i == 15) {
			int k = Dialerpage.numberField.getSelectionStart();
			// At cursor 0 there is nothing before it to delete.
			if (k > 0) {
				StringBuffer stringbuffer = new StringBuffer(s);
				stringbuffer.delete(k - 1, k);
				Dialerpage.numberField.setText(stringbuffer.toString());
				Dialerpage.numberField.setSelection(k - 1);
			}
		} else {
			if (i == 13) {
				flag = RegistrationState.statusText.getText().equals("Registered");
				int j = 100;
				if (flag) {
					// Empty field with a call press refills the last called number instead of
					// dialing.
					if (Dialerpage.numberField.getText().length() > 0) {
						dialerPage.dialFromKeypad();
					} else {
						Dialerpage.numberField.setText(dialerPage.prefs.getString("LastCall", ""));
						Dialerpage.numberField.setSelection(Dialerpage.numberField.getText().length());
					}
				} else {
					// The duration argument is 100, not one of the Toast LENGTH constants.
					Toast.makeText(dialerPage.getApplicationContext(), "Please Register", j).show();
				}
			} else if (i == 14) {
				String s1 = dialerPage.prefs.getString("email", AccountHelper.defaultEmail);
				// Exceptions from starting the chooser are swallowed.
				if (s1 != null) {
					try {
						Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", s1, null));
						intent.putExtra("android.intent.extra.SUBJECT", "Android Fenvedex Dialer FeedBack");
						dialerPage.startActivity(Intent.createChooser(intent, "Send email..."));
					} catch (Exception exception) {
					}
				}
			} else {
				String s2;
				if (i == 10) {
					s2 = "*";
				} else if (i == 11) {
					s2 = "#";
				} else {
					s2 = Integer.toString(i);
				}
				dialerPage.insertDigit(s2);
			}
		}
	}
}
