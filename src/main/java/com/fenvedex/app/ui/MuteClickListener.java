/*
 * Mirrors the mute toggle's checked state onto the service's microphone mute and clears the button
 * text in both states. Without a service, or on a remote failure, the service state is unchanged
 * while the toggle keeps its new state.
 */
package com.fenvedex.app.ui;

import android.os.RemoteException;
import android.view.View;

class MuteClickListener implements View.OnClickListener {
	final InCallActivity22 activity;
	
	MuteClickListener(InCallActivity22 activity){
		this.activity =activity;
	}

	@Override
	public void onClick(View v) {
		if (InCallActivity22.muteButton.isChecked()) {
			
			InCallActivity22.muteButton.setText("");
			
			if (activity.sipService != null) {
				try {
					activity.sipService.setMicrophoneMute(true);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		} else {
			InCallActivity22.muteButton.setText("");
			if (activity.sipService != null) {
				try {
					activity.sipService.setMicrophoneMute(false);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
