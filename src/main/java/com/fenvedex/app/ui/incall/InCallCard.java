package com.fenvedex.app.ui.incall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenvedex.app.api.SipCallSession;
import com.fenvedex.app.ui.InCallActivity22;
import com.fenvedex.app.utils.CallStateUtils;

/**
 * The card of one call: its number and state, also shown in the call screen's number, status and
 * time views. A tap on a ringing incoming call answers it.
 */
public class InCallCard extends TextView implements View.OnClickListener {
    /** State of the call last shown. */
    public static int callState;
    /** True while the call shown is an incoming call that was answered. */
    public static boolean callAnswered;
    /** Set by InCallActivity22 while it is paused. */
    public static boolean activityPaused;

    private InCallActivity22 activity;
    private SipCallSession call;

    public InCallCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnTriggerListener(InCallActivity22 activity) {
        this.activity = activity;
    }

    public void setCallState(SipCallSession call) {
        this.call = call;
        // These fields are static, so with several cards they hold the state of whichever card was
        // set last.
        callState = call.getCallState();
        // State 5 is the state CallStateUtils shows as connected or on hold.
        callAnswered = call.isIncoming() && callState == 5;
        String state = CallStateUtils.getStateText(call, getContext());
        setText(call.getRemoteContact() + "  " + state);
        // InCallActivity22's static views must exist before any card is set.
        InCallActivity22.callNumber.setText(call.getRemoteContact());
        InCallActivity22.callStatus.setText(state);
        if (callState == 5) {
            // The clock counts from the call's connect start, not from when the card was shown.
            InCallActivity22.elapsedTime.setBase(call.getConnectStart());
            InCallActivity22.elapsedTime.start();
        } else {
            // Every state other than 5 stops the clock.
            InCallActivity22.elapsedTime.stop();
        }
    }

    @Override
    public void onClick(View v) {
        // Only a ringing incoming call reacts to a tap. Action 2 answers it.
        if (call.isIncoming() && call.isBeforeConfirmed()) {
            activity.performCallAction(2, call);
        }
    }
}
