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
		if (activity.answerButton.getText().toString().equals("Answer")) {

			if (activity.service != null) {
				AppLog.debug("InCallActivity", "Answer call "
						+ activity.currentCall.getCallId());

				// Need to hold other calls for this one
				boolean needHoldOthers = activity.currentCall.isIncoming();

				try {
					activity.service.answer(
							activity.currentCall.getCallId(),
							200);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				if (needHoldOthers && activity.callsInfo != null) {
					for (SipCallSession call : activity.callsInfo) {
						if (5 == call.getCallState()) {
							// If it's not the current call, hold it
							if (!call.isLocalHeld()
									&& call.getCallId() != activity.currentCall
											.getCallId()) {
								AppLog.debug("InCallActivity",
										"Hold call "
												+ call.getCallId());
								try {
									activity.service
											.hold(call.getCallId());
								} catch (RemoteException e) {

									e.printStackTrace();
								}
							}
						}
					}
				}
				activity.answerButton.setText(R.string.dialpad);
				activity.getResources()
						.getDrawable(
								R.drawable.ic_in_call_touch_dialpad);

				activity.answerButton.setCompoundDrawablesWithIntrinsicBounds(
						null, null, null, null);
				activity.answerButton.setVisibility(View.GONE);
			}

		} else {
			if (InCallCard.callState == 5) {
				activity.dialpadLayout.setVisibility(View.VISIBLE);
				activity.callButtonsLayout.setVisibility(View.GONE);
				activity.answerButton.setVisibility(View.GONE);
			}

		}
	}
}
