/*
 * Holds a call's three audio routing flags, compared by value.
 */
package com.fenvedex.app.api;

/**
 * Audio routing of the calls, as the service reads it from the AudioManager.
 */
public class MediaState {
    public boolean isMicrophoneMute;
    public boolean isSpeakerphoneOn;
    public boolean isBluetoothScoOn;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MediaState)) {
            return false;
        }
        MediaState m = (MediaState) o;
        return m.isMicrophoneMute == isMicrophoneMute && m.isSpeakerphoneOn == isSpeakerphoneOn
                && m.isBluetoothScoOn == isBluetoothScoOn;
    }

    @Override
    public int hashCode() {
        // Each flag has its own bit, so the eight states hash to 0 through 7; mute with speaker
        // gives 1 + 2 = 3.
        return (isMicrophoneMute ? 1 : 0) + (isSpeakerphoneOn ? 2 : 0) + (isBluetoothScoOn ? 4 : 0);
    }
}
