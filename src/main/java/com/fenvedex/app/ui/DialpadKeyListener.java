/*
 * Handles taps on the dialpad keys by parsing the integer key code from the view tag. Code 15
 * deletes the character left of the cursor, and 13 dials or recalls the last number. Code 14 opens
 * an email chooser for feedback, and any other code inserts a digit, with 10 and 11 mapped to star
 * and hash.
 */
package com.fenvedex.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.fenvedex.app.account.AccountHelper;

class DialpadKeyListener implements View.OnClickListener {

	final Dialerpage dialerPage;

	DialpadKeyListener(Dialerpage dialerpage) {
		dialerPage = dialerpage;
	}

	@Override
	public void onClick(View view) {
		int key = Integer.parseInt(view.getTag().toString());
		String number = Dialerpage.numberField.getText().toString();
		if (key == 15) {
			int cursor = Dialerpage.numberField.getSelectionStart();
			// At cursor 0 nothing lies to the left, so the tap is ignored. For example, "123" with
			// the cursor at 2 becomes "13", with the cursor at 1.
			if (cursor > 0) {
				StringBuffer stringbuffer = new StringBuffer(number);
				stringbuffer.delete(cursor - 1, cursor);
				Dialerpage.numberField.setText(stringbuffer.toString());
				Dialerpage.numberField.setSelection(cursor - 1);
			}
		} else {
			if (key == 13) {
				if (RegistrationState.statusText.getText().equals("Registered")) {
					// With an empty field, the tap fills in the stored "LastCall" preference
					// instead of dialing (an empty string if none is stored) and puts the cursor
					// at its end.
					if (Dialerpage.numberField.getText().length() > 0) {
						dialerPage.dialFromKeypad();
					} else {
						Dialerpage.numberField.setText(dialerPage.prefs.getString("LastCall", ""));
						Dialerpage.numberField.setSelection(Dialerpage.numberField.getText().length());
					}
				} else {
					Toast.makeText(dialerPage.getApplicationContext(), "Please Register", 100).show();
				}
			} else if (key == 14) {
				String email = dialerPage.prefs.getString("email", AccountHelper.defaultEmail);
				// Any exception while starting the chooser is swallowed, and the tap then has no
				// effect.
				if (email != null) {
					try {
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
						intent.putExtra(Intent.EXTRA_SUBJECT, "Android Fenvedex Dialer FeedBack");
						dialerPage.startActivity(Intent.createChooser(intent, "Send email..."));
					} catch (Exception exception) {
					}
				}
			} else {
				String digit;
				if (key == 10) {
					digit = "*";
				} else if (key == 11) {
					digit = "#";
				} else {
					// Any other code is inserted as its decimal text. For example, 7 inserts "7".
					digit = Integer.toString(key);
				}
				dialerPage.insertDigit(digit);
			}
		}
	}
}
