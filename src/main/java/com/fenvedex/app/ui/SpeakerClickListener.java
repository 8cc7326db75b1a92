/*
 * Switches the speakerphone to match the speaker toggle: checked turns it on, unchecked turns it
 * off. Each branch sets in-call audio mode, sets the button's top drawable (speaker_off when on,
 * speaker_on when off) and saves the choice under "speaker".
 */
package com.fenvedex.app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.view.View;

import com.fenvedex.app.R;

class SpeakerClickListener implements View.OnClickListener {


	final InCallActivity22 activity;

	SpeakerClickListener(InCallActivity22 inCallActivity) {
		activity = inCallActivity;
	
	}

	@Override
	public void onClick(View v) {
		// A compound button toggles before its click listener runs, so isChecked already gives the
		// state the user just chose.
		if (InCallActivity22.speakerButton.isChecked()) {

			InCallActivity22.speakerButton.setText("Speaker");
			final AudioManager audioManager = (AudioManager) activity
					.getSystemService(Context.AUDIO_SERVICE);
			
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			
			audioManager.setSpeakerphoneOn(true);
			Drawable speakerOff = activity.getResources().getDrawable(
					R.drawable.speaker_off);
			InCallActivity22.speakerButton.setCompoundDrawablesWithIntrinsicBounds(
					null, speakerOff, null, null);
			activity.prefs.putBoolean("speaker", true);

		} else {
			InCallActivity22.speakerButton.setText("Speaker");
			final AudioManager audioManager = (AudioManager) activity
					.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			
			audioManager.setSpeakerphoneOn(false);

			Drawable speakerOn = activity.getResources().getDrawable(
					R.drawable.speaker_on);
			InCallActivity22.speakerButton.setCompoundDrawablesWithIntrinsicBounds(
					null, speakerOn, null, null);
			activity.prefs.putBoolean("speaker", false);

		}
	}
}
