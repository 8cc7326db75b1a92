// Stands in for the native SIP signalling and media engine (pjsip in a phone build): it answers
// registrations, runs calls through their states and offers incoming calls as the network would.
package com.fenvedex.stubs.sip;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SipEngine {

    public interface Listener {
        /** registered is true once the registrar answered OK; reason is the registrar's text. */
        void onRegistration(long accountId, boolean registered, String reason);

        void onCallState(Call call);
    }

    /** A call; states 1 calling, 2 incoming, 3 early, 4 connecting, 5 confirmed, 6 disconnected. */
    public static class Call {
        public final int id;
        public final String remote;
        public final boolean incoming;
        public final long startTime = System.currentTimeMillis();
        public int state;
        /** elapsedRealtime when confirmed, 0 before. */
        public long connectStart;
        public boolean held;
        public boolean sasVerified;
        /** The short authentication string ZRTP agrees on once the media runs, null before. */
        public String sas;
        public final StringBuilder dtmf = new StringBuilder();

        Call(int id, String remote, boolean incoming) {
            this.id = id;
            this.remote = remote;
            this.incoming = incoming;
        }
    }

    private static SipEngine instance;

    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Long, Object> accounts = new HashMap<Long, Object>();
    private final Map<Integer, Call> calls = new HashMap<Integer, Call>();
    private int nextCallId = 1;

    public SipEngine(Listener listener) {
        this.listener = listener;
        instance = this;
    }

    /** The engine the running service started, for a run or test that plays the network. */
    public static SipEngine getInstance() {
        return instance;
    }

    /** Sends a REGISTER for the account; the registrar answers 200 ms later. */
    public void register(final long accountId, String registrar, String user, String password) {
        final Object request = new Object();
        accounts.put(accountId, request);
        String hostPort = registrar == null ? "" : registrar.replaceFirst("^sips?:", "");
        int colon = hostPort.indexOf(':');
        String host = colon < 0 ? hostPort : hostPort.substring(0, colon);
        String port = colon < 0 ? "5060" : hostPort.substring(colon + 1);
        final String reason;
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(user)) {
            reason = "Not Found";
        } else if (!port.matches("\\d{1,5}") || Integer.parseInt(port) == 0 || Integer.parseInt(port) > 65535) {
            // Nothing listens there, so no answer ever comes back
            reason = "Request Timeout";
        } else if (TextUtils.isEmpty(password)) {
            reason = "Forbidden";
        } else {
            reason = "OK";
        }
        // Unlike a real registrar, the outcome is decided here from the fields alone and always
        // arrives after a fixed 200 ms.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (accounts.get(accountId) == request) {
                    listener.onRegistration(accountId, reason.equals("OK"), reason);
                }
            }
        }, 200);
    }

    public void unregister(long accountId) {
        if (accounts.remove(accountId) != null) {
            listener.onRegistration(accountId, false, "Unregistered");
        }
    }

    public void unregisterAll() {
        for (Long id : new ArrayList<Long>(accounts.keySet())) {
            unregister(id);
        }
    }

    /** Sends an INVITE; the call rings (early) after 500 ms and is answered 1500 ms after start. */
    public int makeCall(String number) {
        Call call = new Call(nextCallId++, number, false);
        calls.put(call.id, call);
        setState(call, 1);
        later(call, 1, 3, 500);
        // Every outgoing call is answered here, while a real remote party may leave it ringing,
        // reject it or never reach it.
        later(call, 3, 5, 1500);
        return call.id;
    }

    /** The network offers a call from number; it rings until answered or hung up. */
    public int offerIncomingCall(String number) {
        Call call = new Call(nextCallId++, number, true);
        calls.put(call.id, call);
        setState(call, 2);
        return call.id;
    }

    /** A code of 300 or more declines the call. */
    public void answer(int callId, int code) {
        Call call = calls.get(callId);
        if (call == null || call.state != 2) {
            return;
        }
        if (code >= 300) {
            setState(call, 6);
        } else {
            setState(call, 4);
            later(call, 4, 5, 200);
        }
    }

    /**
     * The code is ignored in this stub, so the call ends the same way whatever status is given.
     */
    public void hangup(int callId, int code) {
        Call call = calls.get(callId);
        if (call != null) {
            setState(call, 6);
        }
    }

    public void hold(int callId) {
        Call call = calls.get(callId);
        if (call != null && call.state == 5 && !call.held) {
            call.held = true;
            listener.onCallState(call);
        }
    }

    /** Keys 0-9 are the digits, 10 is '*' and 11 is '#'. */
    public void sendDtmf(int callId, int key) {
        Call call = calls.get(callId);
        if (call != null) {
            call.dtmf.append("0123456789*#".charAt(key));
        }
    }

    public void setSasVerified(int callId, boolean verified) {
        Call call = calls.get(callId);
        if (call != null) {
            call.sasVerified = verified;
        }
    }

    public Call getCall(int callId) {
        return calls.get(callId);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (instance == this) {
            instance = null;
        }
    }

    private void later(final Call call, final int from, final int to, long delay) {
        handler.postDelayed(new Runnable() {
            public void run() {
                if (call.state == from) {
                    setState(call, to);
                }
            }
        }, delay);
    }

    private void setState(Call call, int state) {
        call.state = state;
        if (state == 5) {
            call.connectStart = SystemClock.elapsedRealtime();
            call.sas = String.format("%04x", (call.remote.hashCode() ^ call.id) & 0xffff);
        } else if (state == 6) {
            calls.remove(call.id);
        }
        listener.onCallState(call);
    }
}
