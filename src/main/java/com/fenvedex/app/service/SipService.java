/*
 * Runs the SIP side of the app. At creation it registers every active stored account with
 * SipEngine, then serves the ISipService calls that screens reach through SipServiceStub. The
 * engine reports back through onRegistration, which writes a status row through DBProvider. It
 * also reports through onCallState, which updates the calls map and keeps
 * PjsipSettings.incomingCall, the call flag file and the ongoing notification in step. onCallState
 * also opens the in-call screen for a new call, logs ended calls and broadcasts each change. The
 * unregister broadcast unregisters everything and stops the service.
 */
package com.fenvedex.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import com.fenvedex.app.api.ISipService;
import com.fenvedex.app.api.MediaState;
import com.fenvedex.app.api.SipCallSession;
import com.fenvedex.app.api.SipProfile;
import com.fenvedex.app.api.SipServiceStub;
import com.fenvedex.app.db.CallLogDatabase;
import com.fenvedex.app.db.DBProvider;
import com.fenvedex.app.pjsip.PjsipSettings;
import com.fenvedex.app.ui.InCallActivity22;
import com.fenvedex.app.utils.AppLog;
import com.fenvedex.app.utils.AppPreferences;
import com.fenvedex.stubs.sip.SipEngine;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Registers the stored accounts with the SIP engine, places and receives calls, and tells the
 * screens about every change.
 */
public class SipService extends Service implements ISipService, SipEngine.Listener {
    private final SipServiceStub binder = new SipServiceStub(this);
    /**
     * Keyed by engine call id in first-seen order, which getCalls keeps. A call's entry is
     * replaced on each report, and ended calls stay until another new call arrives.
     */
    private final LinkedHashMap<Integer, SipCallSession> calls = new LinkedHashMap<Integer, SipCallSession>();
    private SipEngine engine;
    private AudioManager audioManager;

    private final BroadcastReceiver unregisterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters before stopping; onDestroy then unregisters the receiver and destroys
            // the engine.
            engine.unregisterAll();
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        engine = new SipEngine(this);
        registerReceiver(unregisterReceiver, new IntentFilter("com.fenvedex.app.service.ACTION_OUTGOING_UNREGISTER"));
        reloadAccounts();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(unregisterReceiver);
        engine.unregisterAll();
        engine.destroy();
        super.onDestroy();
    }

    private void register(SipProfile profile) {
        engine.register(profile.id, profile.regUri, profile.username, profile.password);
    }

    public void setAccountRegistration(int accountId, int renew) {
        if (renew == 0) {
            engine.unregister(accountId);
        } else {
            SipProfile profile = SipProfile.getProfileFromDbId(this, accountId, DBProvider.ACCOUNT_FULL_PROJECTION);
            // getProfileFromDbId gives id -1 when no row has that id, and then nothing is
            // registered.
            if (profile.id != -1) {
                register(profile);
            }
        }
    }

    public void reloadAccounts() {
        Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI, DBProvider.ACCOUNT_FULL_PROJECTION,
                "active=?", new String[] { "1" }, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    register(new SipProfile(c));
                }
            } finally {
                c.close();
            }
        }
    }

    public void makeCall(String number, int accountId, Bundle extras) {
        AppPreferences prefs = new AppPreferences(this);
        // The number is saved as typed, before any prefix.
        prefs.putString("LastCall", number);
        // Login stores the provider's prefix setting; "on" puts the prefix before every number
        if (prefs.getString("en_pref", "").trim().equalsIgnoreCase("on")) {
            // With en_pref " ON " and pref "00", 12345 is dialled as 0012345.
            number = prefs.getString("pref", "") + number;
        }
        engine.makeCall(number);
    }

    public void hangup(int callId, int code) {
        engine.hangup(callId, code);
    }

    public void answer(int callId, int code) {
        engine.answer(callId, code);
    }

    public void hold(int callId) {
        engine.hold(callId);
    }

    public void sendDtmf(int callId, int key) {
        engine.sendDtmf(callId, key);
    }

    public void setMicrophoneMute(boolean on) {
        audioManager.setMicrophoneMute(on);
        // Each audio change sends MEDIA_CHANGED with no extras, so a receiver must call
        // getCurrentMediaState for the new values.
        sendBroadcast(new Intent("com.fenvedex.app.service.MEDIA_CHANGED"));
    }

    public void setSpeakerphoneOn(boolean on) {
        audioManager.setSpeakerphoneOn(on);
        sendBroadcast(new Intent("com.fenvedex.app.service.MEDIA_CHANGED"));
    }

    public void adjustVolume(SipCallSession call, int direction, int flags) {
        // While a call rings the volume keys set the ringer, otherwise the voice call stream
        int stream = (call != null && call.getCallState() == 2) ? AudioManager.STREAM_RING : AudioManager.STREAM_VOICE_CALL;
        audioManager.adjustStreamVolume(stream, direction, flags);
        sendBroadcast(new Intent("com.fenvedex.app.service.MEDIA_CHANGED"));
    }

    public SipCallSession[] getCalls() {
        // A new array in the map's first-seen order, with ended calls included until they are
        // dropped.
        return calls.values().toArray(new SipCallSession[calls.size()]);
    }

    public MediaState getCurrentMediaState() {
        MediaState state = new MediaState();
        state.isMicrophoneMute = audioManager.isMicrophoneMute();
        state.isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        state.isBluetoothScoOn = audioManager.isBluetoothScoOn();
        return state;
    }

    public void zrtpSasVerified(int callId) {
        engine.setSasVerified(callId, true);
    }

    public void zrtpSasRevoke(int callId) {
        engine.setSasVerified(callId, false);
    }

    @Override
    public void onRegistration(long accountId, boolean registered, String reason) {
        ContentValues cv = new ContentValues();
        // Goes through the status URI's insert, which replaces the row for this account id; a
        // failure stores the engine's reason as status_text.
        cv.put("id", accountId);
        cv.put("active", registered ? 1 : 0);
        cv.put("status_text", registered ? "Registered" : reason);
        getContentResolver().insert(SipProfile.ACCOUNT_STATUS_URI, cv);
    }

    @Override
    public void onCallState(SipEngine.Call call) {
        SipCallSession previous = calls.get(call.id);
        // A call id not seen before; only then are ended calls cleared and the in-call screen
        // started.
        boolean isNew = previous == null;
        if (isNew) {
            // Calls that ended before this one are no longer shown
            Iterator<SipCallSession> it = calls.values().iterator();
            while (it.hasNext()) {
                if (it.next().isEnded()) {
                    it.remove();
                }
            }
        }
        // Held wins over the state: held gives 2 even when confirmed, an unheld confirmed call (5)
        // gives 1, and any other state gives 0.
        int media = call.held ? 2 : (call.state == 5 ? 1 : 0);
        SipCallSession session = new SipCallSession(call.id, call.state, call.incoming, call.remote,
                call.connectStart, call.held, media);
        calls.put(call.id, session);

        boolean offered = false;
        boolean live = false;
        // Scans every tracked call, the updated one included: offered is true if any is in state
        // 2, and live is true if any has not ended.
        for (SipCallSession s : calls.values()) {
            offered |= s.getCallState() == 2;
            live |= !s.isEnded();
        }
        PjsipSettings.incomingCall = offered;

        if (isNew) {
            // The flag and notification 2 are set before the in-call screen starts; NEW_TASK is
            // needed to start an activity from a service.
            writeCallFlag(1);
            showNotification(session);
            Intent intent = new Intent(this, InCallActivity22.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("call_info", session);
            startActivity(intent);
        } else if (session.isEnded()) {
            logCall(call);
            // The flag is cleared and notification 2 removed only when no tracked call is left
            // unended, so ending one of two calls keeps both.
            if (!live) {
                writeCallFlag(0);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2);
            }
        }
        // Needs a SAS, an unheld call and a previous report not in state 5, so it is never sent on
        // a call's first report.
        if (call.sas != null && !call.held && previous != null && previous.getCallState() != 5) {
            // ZRTP has agreed on a SAS: the in-call screen asks the user to confirm it
            Intent sas = new Intent("com.fenvedex.app.service.SHOW_SAS");
            sas.putExtra("call_info", session);
            sas.putExtra(Intent.EXTRA_SUBJECT, call.sas);
            sendBroadcast(sas);
        }
        Intent changed = new Intent("com.fenvedex.app.service.CALL_CHANGED");
        changed.putExtra("call_info", session);
        sendBroadcast(changed);
    }

    private void logCall(SipEngine.Call call) {
        long duration = 0;
        if (call.connectStart > 0) {
            // Whole seconds between confirmation and now on the elapsedRealtime clock: 65400 ms
            // gives 65.
            duration = (SystemClock.elapsedRealtime() - call.connectStart) / 1000;
        }
        // Outgoing is 2 whatever happened; incoming is 1 if the call was ever confirmed, else 3
        // (missed). The log date is the engine's startTime.
        int type = !call.incoming ? 2 : (call.connectStart > 0 ? 1 : 3);
        CallLogDatabase db = new CallLogDatabase(this);
        db.open();
        db.insert(call.remote, call.startTime, duration, type);
        db.close();
    }

    /** abc.txt holds a non-zero byte while a call is in progress. */
    private void writeCallFlag(int value) {
        try {
            // MODE_PRIVATE overwrites the file, so it holds only the one byte last written; a
            // write failure is only logged.
            FileOutputStream fos = openFileOutput("abc.txt", Context.MODE_PRIVATE);
            fos.write(value);
            fos.close();
        } catch (IOException e) {
            AppLog.error("SipService", "Can't write the call flag", e);
        }
    }

    private void showNotification(SipCallSession session) {
        Intent intent = new Intent(this, InCallActivity22.class);
        intent.putExtra("call_info", session);
        // Ongoing, so the user can't dismiss it. FLAG_UPDATE_CURRENT lets a later call's session
        // replace the pending intent's extras. Id 2 is the one onCallState cancels.
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.stat_sys_phone_call)
                .setContentTitle("Call in progress")
                .setContentText(session.getRemoteContact())
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(2, notification);
    }
}
