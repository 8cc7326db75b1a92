/*
 * Opens the media control screen from the in-call settings button, first disabling the button and
 * relabelling it "Media"; nothing in this listener re-enables it.
 */
package com.fenvedex.app.ui;

import android.content.Intent;
import android.view.View;

import com.fenvedex.app.ui.incall.InCallMediaControl;

class InCallMediaClickListener implements View.OnClickListener {

	final InCallActivity22 activity;

	InCallMediaClickListener(InCallActivity22 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.settingsButton.setClickable(false);
		activity.settingsButton.setText("Media");
		Intent intent = new Intent(activity,
				InCallMediaControl.class);
		activity.startActivity(intent);
	}
}
