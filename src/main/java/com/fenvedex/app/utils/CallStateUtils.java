/*
 * Maps a call's numeric state to the status text shown on call cards and the call screen; unknown
 * states give an empty string.
 */
package com.fenvedex.app.utils;

import android.content.Context;

import com.fenvedex.app.api.SipCallSession;

public class CallStateUtils {

    /**
     * The text shown for a call's state.
     */
    public static String getStateText(SipCallSession call, Context context) {
        switch (call.getCallState()) {
            case 1:
                return "Calling";
            case 2:
                return "Incoming call";
            case 3:
                return "Ringing";
            case 4:
                return "Connecting";
            case 5:
                // State 5 is the one InCallCard treats as answered and times; a call the local
                // side holds shows "On hold" instead.
                return call.isLocalHeld() ? "On hold" : "Connected";
            case 6:
                return "Call ended";
            default:
                return "";
        }
    }
}
