package com.fenvedex.app.ui;

import android.view.View;

import com.fenvedex.app.ui.incall.InCallCard;

/**
 * Shows the dial pad in place of the call info panel, but only while the call state is 5. A press
 * on the hide-keypad button puts the panel back.
 */
class KeypadToggleListener implements View.OnClickListener {
    final InCallActivity22 activity;

    KeypadToggleListener(InCallActivity22 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v == activity.hideKeypadButton) {
            activity.dtmfLayout.setVisibility(8);
            activity.callsGrid.setVisibility(0);
            v.setVisibility(8);
            return;
        }
        InCallActivity22.keypadButton.setText("Keypad");
        // Visibility values are the View constants, where 8 hides the view and 0 shows it.
        if (InCallCard.callState == 5) {
            activity.callsGrid.setVisibility(8);
            activity.dtmfLayout.setVisibility(0);
            activity.hideKeypadButton.setVisibility(0);
            activity.hideKeypadButton.setText("Hide keypad");
        }
    }
}
