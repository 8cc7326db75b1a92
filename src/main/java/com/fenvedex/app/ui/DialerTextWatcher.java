/*
 * Keeps the shared dialer number field focusable, including by touch, only while it holds text.
 * Each change re-checks the field's whole content and ignores the change arguments.
 */
package com.fenvedex.app.ui;

import android.text.Editable;
import android.text.TextWatcher;

class DialerTextWatcher implements TextWatcher {

	final Dialerpage dialerPage;

	DialerTextWatcher(Dialerpage dialerpage) {
		dialerPage = dialerpage;
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	@Override
	public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
	}

	@Override
	public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
		boolean hasText = Dialerpage.numberField.getText().toString().length() > 0;
		Dialerpage.numberField.setFocusableInTouchMode(hasText);
		Dialerpage.numberField.setFocusable(hasText);
	}
}
