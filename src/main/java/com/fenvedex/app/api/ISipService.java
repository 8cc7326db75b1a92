/*
 * The calls screens make on SipService to manage registrations, calls and audio routing;
 * SipServiceStub.asInterface hands them the service itself.
 */
package com.fenvedex.app.api;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * The calls the screens make on the SIP service, through SipServiceStub.asInterface.
 */
public interface ISipService {
    /**
     * renew 0 unregisters the account; any other value registers the stored account with that id,
     * if one exists.
     */
    void setAccountRegistration(int accountId, int renew) throws RemoteException;

    void reloadAccounts() throws RemoteException;

    void makeCall(String number, int accountId, Bundle extras) throws RemoteException;

    void hangup(int callId, int code) throws RemoteException;

    void answer(int callId, int code) throws RemoteException;

    void hold(int callId) throws RemoteException;

    void sendDtmf(int callId, int key) throws RemoteException;

    void setMicrophoneMute(boolean on) throws RemoteException;

    void setSpeakerphoneOn(boolean on) throws RemoteException;

    /**
     * A call in state 2 moves the ringer volume; any other call, or null, moves the voice call
     * volume.
     */
    void adjustVolume(SipCallSession call, int direction, int flags) throws RemoteException;

    SipCallSession[] getCalls() throws RemoteException;

    MediaState getCurrentMediaState() throws RemoteException;

    void zrtpSasVerified(int callId) throws RemoteException;

    void zrtpSasRevoke(int callId) throws RemoteException;
}
