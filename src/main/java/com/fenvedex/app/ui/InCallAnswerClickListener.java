/*
 * Handles the in-call dialpad button, which doubles as the answer button. While its label is
 * "Answer", a click answers the current call with code 200, holds the other active calls when the
 * answered call is incoming, then hides the button. Otherwise it swaps the volume panel for the
 * DTMF keypad when the card's call state is 5.
 */
package com.fenvedex.app.ui;

import android.os.RemoteException;
import android.view.View;

import com.fenvedex.app.R;
import com.fenvedex.app.api.SipCallSession;
import com.fenvedex.app.ui.incall.InCallCard;
import com.fenvedex.app.utils.AppLog;

class InCallAnswerClickListener implements View.OnClickListener {
	final InCallActivity22 activity;

	InCallAnswerClickListener(InCallActivity22 inCallActivity) {
		this.activity = inCallActivity;
	}

	@Override
	public void onClick(View v) {
		if (activity.dialpadButton.getText().toString().equals("Answer")) {

			if (activity.sipService != null) {
				AppLog.debug("InCallActivity", "Answer call "
						+ activity.currentSession.getCallId());

				// Need to hold other calls for this one
				boolean needHoldOthers = activity.currentSession.isIncoming();

				try {
					activity.sipService.answer(
							activity.currentSession.getCallId(),
							200);
				} catch (RemoteException e) {
					e.printStackTrace();
					// If answering fails remotely, nothing is held and the button keeps its Answer
					// label.
					return;
				}

				if (needHoldOthers && activity.sessions != null) {
					for (SipCallSession call : activity.sessions) {
						// Only calls in state 5 that are neither locally held nor the answered
						// call are put on hold; a failed hold is printed and the loop moves on.
						if (5 == call.getCallState()) {
							// If it's not the current call, hold it
							if (!call.isLocalHeld()
									&& call.getCallId() != activity.currentSession
											.getCallId()) {
								AppLog.debug("InCallActivity",
										"Hold call "
												+ call.getCallId());
								try {
									activity.sipService
											.hold(call.getCallId());
								} catch (RemoteException e) {

									e.printStackTrace();
								}
							}
						}
					}
				}
				activity.dialpadButton.setText(R.string.dialpad);
				activity.dialpadButton.setCompoundDrawablesWithIntrinsicBounds(
						null, null, null, null);
				activity.dialpadButton.setVisibility(View.GONE);
			}

		} else {
			if (InCallCard.callState == 5) {
				activity.dtmfLayout.setVisibility(View.VISIBLE);
				activity.speakerVolumeLayout.setVisibility(View.GONE);
				activity.dialpadButton.setVisibility(View.GONE);
			}

		}
	}
}
