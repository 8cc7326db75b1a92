package com.fenvedex.app.ui;

import android.view.View;

/**
 * Long press on the delete key (tag 15) removes everything before the cursor; the event is always
 * consumed.
 */
class DialpadLongClickListener implements View.OnLongClickListener {

	final  Dialerpage dialerPage;

	DialpadLongClickListener(Dialerpage dialerpage) {
		dialerPage = dialerpage;
	}

	@Override
	public boolean onLongClick(View view) {
		int i = Integer.parseInt(view.getTag().toString());
		boolean flag;
		if (i == 15) {
			int j = Dialerpage.numberField.getSelectionStart();
			String s = Dialerpage.numberField.getText().toString();
			s = s.substring(j, s.length());
			Dialerpage.numberField.setText(s);
		}
		flag = true;
		return flag;
	}
}
