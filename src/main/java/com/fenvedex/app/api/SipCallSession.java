/*
 * An immutable snapshot of one call. The service builds a new one on each engine report and passes
 * it to screens inside intents as a Parcelable. The state helpers group the numeric states that
 * the class comment lists.
 */
package com.fenvedex.app.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A snapshot of one call, as the service reports it. States: 0 null, 1 calling, 2 incoming,
 * 3 early, 4 connecting, 5 confirmed, 6 disconnected. Media status: 0 none, 1 active, 2 held.
 */
public class SipCallSession implements Parcelable {
    /**
     * The engine's call id, also the key of SipService's call map.
     */
    private final int callId;
    private final int callState;
    private final boolean incoming;
    private final String remoteContact;
    private final long connectStart;
    /**
     * The engine's held flag; SipService derives mediaStatus 2 from it.
     */
    private final boolean localHeld;
    private final int mediaStatus;

    public SipCallSession(int callId, int callState, boolean incoming, String remoteContact,
            long connectStart, boolean localHeld, int mediaStatus) {
        this.callId = callId;
        this.callState = callState;
        this.incoming = incoming;
        this.remoteContact = remoteContact;
        this.connectStart = connectStart;
        this.localHeld = localHeld;
        this.mediaStatus = mediaStatus;
    }

    public int getCallId() {
        return callId;
    }

    public int getCallState() {
        return callState;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public String getRemoteContact() {
        return remoteContact;
    }

    /** elapsedRealtime in ms when the call was confirmed, 0 before. */
    public long getConnectStart() {
        return connectStart;
    }

    public boolean isLocalHeld() {
        return localHeld;
    }

    public int getMediaStatus() {
        return mediaStatus;
    }

    public boolean isEnded() {
        return callState == 6;
    }

    /**
     * Unlike isEnded, also true for state 0 (null).
     */
    public boolean isAfterEnded() {
        return callState == 6 || callState == 0;
    }

    /**
     * Calling, incoming, early and connecting: every state from 1 to 4, before the call is
     * confirmed at 5.
     */
    public boolean isBeforeConfirmed() {
        return callState >= 1 && callState <= 4;
    }

    /** An incoming call still ringing is kept out of the screen locker's reach. */
    public boolean isHidden() {
        return incoming && callState == 2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the reads in createFromParcel. Booleans go as 1 or 0 and
        // come back through == 1.
        dest.writeInt(callId);
        dest.writeInt(callState);
        dest.writeInt(incoming ? 1 : 0);
        dest.writeString(remoteContact);
        dest.writeLong(connectStart);
        dest.writeInt(localHeld ? 1 : 0);
        dest.writeInt(mediaStatus);
    }

    public static final Parcelable.Creator<SipCallSession> CREATOR = new Parcelable.Creator<SipCallSession>() {
        public SipCallSession createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, in the order writeToParcel wrote them, which
            // is also the constructor's order.
            return new SipCallSession(in.readInt(), in.readInt(), in.readInt() == 1, in.readString(),
                    in.readLong(), in.readInt() == 1, in.readInt());
        }

        public SipCallSession[] newArray(int size) {
            return new SipCallSession[size];
        }
    };
}
