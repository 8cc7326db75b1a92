package com.fenvedex.app.ui;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvedex.app.api.SipCallSession;
import com.fenvedex.app.ui.incall.InCallCard;

/**
 * Lists call sessions for the in-call screen. Every read of the calls array is done while holding
 * the activity's sessionLock.
 */
class CallSessionAdapter extends BaseAdapter {
    /**
     * Maps a call id to the last time, in milliseconds, that the call was seen not ended.
     */
    private SparseArray sessionTimes = new SparseArray();
    private boolean hideEstablished;
    final InCallActivity22 activity;

    public CallSessionAdapter(InCallActivity22 activity, boolean hideEstablished) {
        this.activity = activity;
        this.hideEstablished = hideEstablished;
    }

    /**
     * Returns true when the array is null or empty, and also when every session has ended.
     */
    private boolean hasAllSessionsReady() {
        synchronized (this.activity.sessionLock) {
            if (this.activity.sessions == null) return true;
            SipCallSession[] sessions = this.activity.sessions;
            int count = sessions.length;

            for (int i = 0; i < count; i++) {
                SipCallSession s = sessions[i];
                if (!s.isEnded()) {
                    return false;
                }
            }

            return true;
        }
    }

    private boolean isSessionVisible(SipCallSession call) {
        // Exactly one of these two flags is true when hideEstablished and isLocalHeld differ. When
        // they match, the call is always hidden.
        boolean respectHideEstablished = (this.hideEstablished) && (!call.isLocalHeld());
        boolean acceptNotEstablished = (!this.hideEstablished) && (call.isLocalHeld());

        if ((respectHideEstablished) || (acceptNotEstablished)) {
            long now = System.currentTimeMillis();

            if (call.isEnded()) {
                // An ended call stays listed only if it was seen while still running
                if (hasAllSessionsReady()) {
                    // A call with no recorded time defaults to now+4000, which passes the check on
                    // the next line, so a call never seen running is dropped at once.
                    long disconnectedTime = ((Long) this.sessionTimes.get(call.getCallId(), Long.valueOf(now + 4000L))).longValue();
                    // A recorded time is always at or before now, so this branch is taken only for
                    // ids that were never recorded.
                    if (disconnectedTime >= now + 2000L) {
                        this.sessionTimes.delete(call.getCallId());
                        return false;
                    }
                    return true;
                }
                // While any call is still running, ended calls are hidden and their times are
                // forgotten.
                this.sessionTimes.delete(call.getCallId());
                return false;
            }
            this.sessionTimes.put(call.getCallId(), now);

            return true;
        }

        return false;
    }

    /**
     * Counts with the same visibility test as getItem, so that positions line up. Note that each
     * call has side effects on sessionTimes.
     */
    public int getCount() {
        int num = 0;
        synchronized (this.activity.sessionLock) {
            if (this.activity.sessions != null) {
                SipCallSession[] sessions = this.activity.sessions;
                int count = sessions.length;

                for (int i = 0; i < count; i++) {
                    SipCallSession c = sessions[i];
                    if (isSessionVisible(c)) {
                        num++;
                    }
                }
            }
            return num;
        }
    }

    /**
     * Returns the visible session at this position, or null if the array is null or the position
     * is past the visible count.
     */
    public Object getItem(int position) {
        synchronized (this.activity.sessionLock) {
            if (this.activity.sessions == null) return null;
            int cpt = 0;
            SipCallSession[] sessions = this.activity.sessions;
            int count = sessions.length;

            for (int i = 0; i < count; i++) {
                SipCallSession c = sessions[i];

                if (isSessionVisible(c)) {
                    if (cpt == position) {
                        return c;
                    }
                    cpt++;
                }
            }

            return null;
        }
    }

    public long getItemId(int position) {
        SipCallSession c = (SipCallSession) getItem(position);
        // A missing item gives id 0.
        return c != null ? c.getCallId() : 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (convertView == null) {
            v = new InCallCard(this.activity, null);
        }
        if ((v instanceof InCallCard)) {
            InCallCard card = (InCallCard) v;
            card.setOnTriggerListener(this.activity);
            // Each bind overwrites currentSession, so it ends up holding whichever card was rendered
            // last, not necessarily the call on screen.
            this.activity.currentSession = ((SipCallSession) getItem(position));
            card.setCallState(this.activity.currentSession);
        }
        return v;
    }
}
