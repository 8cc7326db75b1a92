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
            activity.dtmfLayout.setVisibility(View.GONE);
            activity.callsGrid.setVisibility(View.VISIBLE);
            v.setVisibility(View.GONE);
            return;
        }
        InCallActivity22.keypadButton.setText("Keypad");
        if (InCallCard.callState == 5) {
            activity.callsGrid.setVisibility(View.GONE);
            activity.dtmfLayout.setVisibility(View.VISIBLE);
            activity.hideKeypadButton.setVisibility(View.VISIBLE);
            activity.hideKeypadButton.setText("Hide keypad");
        }
    }
}
