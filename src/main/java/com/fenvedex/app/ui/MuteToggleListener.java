/*
 * Mute button on the in-call screen. The button's checked state sets the direction: checked mutes
 * the microphone through the SIP service and unchecked unmutes it. Each branch swaps the top icon
 * and stores the result under the "microphone" preference.
 */
package com.fenvedex.app.ui;

import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.view.View;

import com.fenvedex.app.R;

class MuteToggleListener implements View.OnClickListener {
    final InCallActivity22 activity;

    MuteToggleListener(InCallActivity22 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Reads the static button's state rather than the clicked view, and both branches set the
        // same label.
        if (InCallActivity22.muteButton.isChecked()) {
            InCallActivity22.muteButton.setText("Mute");
            // A failed remote call is only logged, and an unbound service is skipped, so the icon
            // and the preference still change even if the service never applied the mute.
            if (activity.sipService != null) {
                try {
                    activity.sipService.setMicrophoneMute(true);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            Drawable imgMute = activity.getResources().getDrawable(R.drawable.mute_off);
            InCallActivity22.muteButton.setCompoundDrawablesWithIntrinsicBounds(null, imgMute, null, null);
            // This preference follows the checked state, true here and false in the other branch;
            // CallUiUpdater sets it back to false when a call ends.
            activity.prefs.putBoolean("microphone", true);
        } else {
            InCallActivity22.muteButton.setText("Mute");
            if (activity.sipService != null) {
                try {
                    activity.sipService.setMicrophoneMute(false);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            Drawable imgMute = activity.getResources().getDrawable(R.drawable.mute_on);
            InCallActivity22.muteButton.setCompoundDrawablesWithIntrinsicBounds(null, imgMute, null, null);
            activity.prefs.putBoolean("microphone", false);
        }
    }
}
