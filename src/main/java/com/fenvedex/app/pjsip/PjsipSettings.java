package com.fenvedex.app.pjsip;

/**
 * Static, so one value per process. SipService rewrites it on every call state report.
 */
public class PjsipSettings {
    /** True while an incoming call is being offered and not yet answered. */
    public static boolean incomingCall;
}
