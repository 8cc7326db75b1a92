/*
 * Long-pressing the delete key (code 15) removes everything left of the cursor. For example,
 * "12345" with the cursor at 2 leaves "345". Other keys change nothing, but the press is still
 * consumed.
 */
package com.fenvedex.app.ui;

import android.view.View;

class DialpadLongClickListener implements View.OnLongClickListener {

	final  Dialerpage dialerPage;

	DialpadLongClickListener(Dialerpage dialerpage) {
		dialerPage = dialerpage;
	}

	@Override
	public boolean onLongClick(View view) {
		int key = Integer.parseInt(view.getTag().toString());
		if (key == 15) {
			int cursor = Dialerpage.numberField.getSelectionStart();
			String number = Dialerpage.numberField.getText().toString();
			Dialerpage.numberField.setText(number.substring(cursor));
		}
		return true;
	}
}
