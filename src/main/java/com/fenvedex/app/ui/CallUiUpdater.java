/*
 * Rebuilds the in-call screen from the activity's session array. Under sessionLock it counts the
 * incoming and outgoing calls that have not ended, and it passes every call through preferSession
 * to pick one active call. It then refreshes the session adapter and reacts to that call's state:
 * states 0 and 6 store end-of-call preferences and quit at once. Otherwise the controller
 * refreshes, and the activity quits when no live call remains.
 */
package com.fenvedex.app.ui;

import com.fenvedex.app.api.SipCallSession;
import com.fenvedex.app.utils.AppLog;
import com.fenvedex.app.utils.CallStateUtils;

class CallUiUpdater
        implements Runnable {
    final InCallActivity22 activity;

    CallUiUpdater(InCallActivity22 activity) {
        this.activity = activity;
    }

    public void run() {
        SipCallSession activeCallInfo = null;
        // Outgoing and incoming calls that have not ended. Their sum is used below to trigger a
        // quit when nothing is live.
        int outgoingCount = 0;
        int incomingCount = 0;
        synchronized (this.activity.sessionLock) {
            if (activity.sessions != null) {
                for (SipCallSession call : activity.sessions) {
                    AppLog.debug("InCallActivity", "We have a call " + call.getCallId() + " / " + call.getCallState() + "/" + call.getMediaStatus());

                    if (!call.isEnded()) {
                        if (call.isIncoming()) {
                            incomingCount++;
                        } else {
                            outgoingCount++;
                        }
                    }

                    // Every call goes through preferSession, ended ones included, so the chosen
                    // call may be a disconnected one.
                    activeCallInfo = this.activity.preferSession(call, activeCallInfo);
                }
            }
        }

        // Called after the lock is released; the adapter reads the sessions again under its own
        // locking.
        this.activity.sessionAdapter.notifyDataSetChanged();

        if (activeCallInfo != null) {
            AppLog.debug("InCallActivity", "Active call is " + activeCallInfo.getCallId());

            AppLog.debug("InCallActivity", "Update ui from call " + activeCallInfo.getCallId() + " state " + CallStateUtils.getStateText(activeCallInfo, activity));

            // States 0 and 6 take the end-of-call path, and 1 to 4 set HomeSIP.inCall to true.
            // State 5 and any other value leave inCall unchanged and go on to the refresh below.
            switch (activeCallInfo.getCallState()) {
                case 6:
                case 0:
                    HomeSIP.inCall = false;

                    AppLog.debug("InCallActivity", "Active call session is disconnected or null wait for quit...");

                    // The two disconnect flags are stored only when the user did not hang up and
                    // the service is bound.
                    if (!this.activity.userHungUp) {
                        if (activity.sipService != null) {
                            this.activity.prefs.putBoolean("call_statushit", true);
                            this.activity.prefs.putBoolean("call_disconnected", true);
                        }
                    }
                    this.activity.prefs.putBoolean("speaker", false);
                    this.activity.prefs.putBoolean("microphone", false);
                    this.activity.prefs.putBoolean("call_ended", true);

                    activity.quitCall();
                    // Returning here skips inCallController.refresh() and the live-call count check below.
                    return;
                case 1:
                case 2:
                case 3:
                case 4:
                    HomeSIP.inCall = true;
                    AppLog.debug("InCallActivity", "Acquire wake up lock");
                    break;
                case 5:
            }
            AppLog.debug("InCallActivity", "we leave the update ui function");
        }
        this.activity.inCallController.refresh();

        // Runs even when no active call was found; for example, a null sessions array gives 0 + 0
        // and quits.
        if (outgoingCount + incomingCount == 0) {
            activity.quitCall();
        }
    }
}
