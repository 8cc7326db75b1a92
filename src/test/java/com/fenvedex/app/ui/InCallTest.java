/*
 * Drives the in-call screen under Robolectric against a started SipService and the stub SIP
 * engine. A call is placed through the service's binder interface, the activity intent it starts
 * is opened, and the main looper's clock is advanced to move the call through its states. The
 * tests then check what the screen shows, and what its buttons, volume key, locker overlay and
 * session choice do to the audio manager, the engine, the wake lock and the call log.
 * HomeSIP.sipService and the InCallCard flags are static and outlive a test, so they are reset
 * around each one.
 */
package com.fenvedex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvedex.app.Phone;
import com.fenvedex.app.R;
import com.fenvedex.app.api.MediaState;
import com.fenvedex.app.api.SipCallSession;
import com.fenvedex.app.api.SipServiceStub;
import com.fenvedex.app.db.CallLogDatabase;
import com.fenvedex.app.service.SipService;
import com.fenvedex.app.ui.incall.InCallCard;
import com.fenvedex.app.ui.incall.InCallMediaControl;
import com.fenvedex.app.utils.RegistrationStatus;
import com.fenvedex.app.utils.RegistrationStatusLookup;
import com.fenvedex.stubs.sip.SipEngine;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class InCallTest {
    /**
     * Clears the static binding so that the next test starts with no service.
     */
    @After
    public void unbind() {
        HomeSIP.sipService = null;
    }

    /** Starts the service, binds HomeSIP to it and calls number as the dialer does; returns the in-call intent. */
    private Intent place(String number) throws Exception {
        // The call goes through SipServiceStub.asInterface on the service's own binder, so the
        // service's real call path runs, not a shortcut into the engine.
        SipService service = Phone.startService();
        HomeSIP.sipService = SipServiceStub.asInterface(service.onBind(new Intent()));
        // These static flags may still be set by an earlier test, so they are cleared before the
        // call.
        InCallCard.callAnswered = false;
        InCallCard.activityPaused = false;
        HomeSIP.sipService.makeCall(number, 1, null);
        return Phone.nextStarted();
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the screen is fully shown
     * before the test touches it.
     */
    private static InCallActivity22 open(Intent intent) {
        return Robolectric.buildActivity(InCallActivity22.class, intent).setup().get();
    }

    /**
     * Moves the paused main looper's clock forward and runs every task that falls due, which is
     * what fires the engine's timed state changes and the screen's timers.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * callStatus is static, so this reads whichever screen last set it.
     */
    private static String status() {
        return InCallActivity22.callStatus.getText().toString();
    }

    /**
     * Sends a down at x=1000 and an up at x=1000+dx on the same row, so a positive dx is a right
     * swipe and a negative dx a left one.
     */
    private static void swipe(View locker, float dx) {
        locker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1000, 10, 0));
        locker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1000 + dx, 10, 0));
    }

    @Test
    public void outgoingCallShowsItsStateHangsUpClosesAndIsLogged() throws Exception {
        // Timeline: "Calling" at once, "Ringing" after 500 ms, and "Connected" after 1500 ms in
        // all.
        ActivityController<InCallActivity22> controller = Robolectric.buildActivity(InCallActivity22.class, place("555")).setup();
        InCallActivity22 screen = controller.get();
        // The screen holds a wake lock during the call, and the lock is released only after the
        // activity is destroyed.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("555", InCallActivity22.callNumber.getText().toString());
        assertEquals("Calling", status());
        advance(500);
        assertEquals("Ringing", status());
        advance(1000);
        assertEquals("Connected", status());

        int id = screen.currentSession.getCallId();
        // The click removes the call from the engine at once, but the screen finishes later.
        // isFinishing is still false right after the click, and Phone.await polls until it turns
        // true.
        screen.endButton.performClick();
        assertNull(SipEngine.getInstance().getCall(id));
        assertFalse(screen.isFinishing());
        assertTrue(Phone.await(screen::isFinishing));
        controller.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        CallLogDatabase db = new CallLogDatabase(Phone.app());
        db.open();
        ArrayList<ArrayList<Object>> logs = db.getCallLogs("555");
        db.close();
        // Exactly one log row exists for the number, so the ended call is logged once.
        assertEquals(1, logs.size());
        assertEquals(2, logs.get(0).get(4));
    }

    @Test
    public void incomingCallShowsAnswerAndAnsweringHoldsTheOtherCall() throws Exception {
        // The first call is connected after 1500 ms, then a second, incoming call arrives. The
        // dialpad button becomes Answer, and answering it holds the older call.
        place("555");
        advance(1500);
        SipEngine engine = SipEngine.getInstance();
        int id = engine.offerIncomingCall("777");
        InCallActivity22 screen = open(Phone.nextStarted());
        assertEquals("Answer", screen.dialpadButton.getText().toString());
        assertEquals(View.VISIBLE, screen.dialpadButton.getVisibility());

        screen.dialpadButton.performClick();
        // 200 ms lets the answer pass through the engine and the screen refresh.
        advance(200);
        assertEquals(5, engine.getCall(id).state);
        // id - 1 names the outgoing call only because the test relies on the engine numbering
        // calls consecutively.
        assertTrue(engine.getCall(id - 1).held);
        assertFalse(engine.getCall(id).held);
        assertEquals("777", InCallActivity22.callNumber.getText().toString());
        assertEquals("Connected", status());
        assertEquals(View.GONE, screen.dialpadButton.getVisibility());
    }

    @Test
    public void inCallControlsReachTheAudioAndTheEngine() throws Exception {
        // Clears dialogs left by earlier tests, so getLatestAlertDialog below can only be the SAS
        // prompt raised by this call.
        ShadowAlertDialog.reset();
        InCallActivity22 screen = open(place("555"));
        advance(1500);
        SipEngine.Call call = SipEngine.getInstance().getCall(screen.currentSession.getCallId());
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);

        AlertDialog sas = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you confirm the SAS : " + call.sas, shadowOf(sas).getMessage().toString());
        sas.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted work so that the confirmation reaches the engine before sasVerified is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(call.sasVerified);

        InCallActivity22.muteButton.performClick();
        assertTrue(audio.isMicrophoneMute());
        // The settings button starts InCallMediaControl, whose status line must already report the
        // mute set just before.
        screen.settingsButton.performClick();
        Intent media = Phone.nextStarted();
        assertEquals(InCallMediaControl.class.getName(), media.getComponent().getClassName());
        InCallMediaControl control = Robolectric.buildActivity(InCallMediaControl.class, media).setup().get();
        assertTrue(((TextView) control.findViewById(R.id.media_status)).getText().toString().startsWith("Microphone: muted"));

        // The bluetooth toggle applies the mute toggle's state to the microphone
        InCallActivity22.muteButton.setChecked(false);
        InCallActivity22.bluetoothButton.performClick();
        assertFalse(audio.isMicrophoneMute());

        InCallActivity22.speakerButton.performClick();
        assertTrue(audio.isSpeakerphoneOn());
        InCallActivity22.speakerButton.performClick();
        assertFalse(audio.isSpeakerphoneOn());

        // The keypad toggle shows the DTMF pad. Each key press reaches the engine as one digit,
        // kept in press order: 1, *, # gives "1*#".
        InCallActivity22.keypadButton.performClick();
        assertEquals(View.VISIBLE, screen.dtmfLayout.getVisibility());
        screen.findViewById(R.id.view_dialer_buttons_1).performClick();
        screen.findViewById(R.id.view_dialer_buttons_star).performClick();
        screen.findViewById(R.id.view_dialer_buttons_sharp).performClick();
        assertEquals("1*#", call.dtmf.toString());

        // Volume up from 3 moves the voice-call stream by exactly one step, to 4, and onKeyDown
        // returns true to consume the key.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

        View locker = screen.findViewById(R.id.lockerOverlay);
        // The overlay is still hidden after 9 s more of clock and shows once one more second
        // passes.
        advance(9000);
        assertEquals(View.GONE, locker.getVisibility());
        advance(1000);
        assertEquals(View.VISIBLE, locker.getVisibility());
        // A right swipe only hides the overlay; the call stays in the engine.
        swipe(locker, 1000);
        assertEquals(View.GONE, locker.getVisibility());
        assertTrue(SipEngine.getInstance().getCall(call.id) != null);
        advance(10000);
        // After the 10 s wait the overlay is back, so this left swipe acts on it and hangs up the
        // call.
        swipe(locker, -1000);
        assertNull(SipEngine.getInstance().getCall(call.id));
        assertTrue(Phone.await(screen::isFinishing));
    }

    @Test
    public void settingsDisconnectBroadcastUnregistersAndStopsTheService() {
        // Account 1 registers through the started service, then Settings.disconnect, with no
        // binding of its own, unregisters it and makes the service stop itself.
        Phone.storeAccount("alice", "alice123");
        SipService sip = Phone.startService();
        advance(200);
        assertTrue(RegistrationStatusLookup.getStatus(Phone.app(), 1).active);

        // Settings.sipService is static, so it is cleared to keep disconnect from using a binding
        // left by another test.
        Settings.sipService = null;
        Robolectric.buildActivity(Settings.class).setup().get().disconnect();
        // Lets queued main looper work, such as broadcast delivery, run before the status is read.
        shadowOf(Looper.getMainLooper()).idle();
        RegistrationStatus status = RegistrationStatusLookup.getStatus(Phone.app(), 1);
        assertFalse(status.active);
        assertEquals("Unregistered", status.statusText);
        assertTrue(shadowOf(sip).isStoppedBySelf());
    }

    @Test
    public void beforeTheServiceBindsMuteAndTheLockerDoNotFail() {
        // SipService is declared unbindable, so the screen runs with no service. Mute must still
        // store its choice in prefs, and a screen opened with no call_info extra must answer
        // canSwipe with false rather than fail.
        shadowOf(Phone.app()).declareComponentUnbindable(new ComponentName(Phone.app(), SipService.class));
        InCallActivity22 screen = open(new Intent(Phone.app(), InCallActivity22.class).putExtra("call_info", session(1, 1, false, 0, false)));
        InCallActivity22.muteButton.performClick();
        assertTrue(screen.prefs.getBoolean("microphone", false));

        assertFalse(open(new Intent(Phone.app(), InCallActivity22.class)).canSwipe());
    }

    /**
     * Builds a session for number 555 from the given id, state, direction, start and hold flag;
     * the last constructor argument is always 0.
     */
    private static SipCallSession session(int id, int state, boolean incoming, long start, boolean held) {
        return new SipCallSession(id, state, incoming, "555", start, held, 0);
    }

    @Test
    public void activeCallChoiceAndSwipeRules() throws Exception {
        // Session choice, whichever the argument order: a state 6 session loses to a state 5 one,
        // and a held one loses to an unheld one. Between two unheld state 5 sessions, the earlier
        // start wins (100 over 250).
        InCallActivity22 screen = open(place("555"));
        SipCallSession ended = session(1, 6, false, 10, false);
        SipCallSession held = session(2, 5, false, 10, true);
        SipCallSession early = session(3, 5, false, 100, false);
        SipCallSession late = session(4, 5, false, 250, false);
        assertSame(late, screen.preferSession(ended, late));
        assertSame(late, screen.preferSession(late, ended));
        assertSame(late, screen.preferSession(held, late));
        assertSame(late, screen.preferSession(late, held));
        assertSame(early, screen.preferSession(early, late));
        assertSame(early, screen.preferSession(late, early));
        // findActiveSession is private, so it is reached by reflection. Over {ended, late, held,
        // early} it picks early, the same winner as the pairwise rules.
        Method find = InCallActivity22.class.getDeclaredMethod("findActiveSession");
        find.setAccessible(true);
        screen.sessions = new SipCallSession[] { ended, late, held, early };
        assertSame(early, find.invoke(screen));

        // mediaState is nulled so that only the sessions decide. A lone outgoing state 3 session
        // may be swiped; an incoming one, a lone ended one, or a list that also holds an incoming
        // state 2 session may not.
        screen.mediaState = null;
        screen.sessions = new SipCallSession[] { session(1, 3, false, 0, false) };
        assertTrue(screen.canSwipe());
        screen.sessions = new SipCallSession[] { session(1, 3, true, 0, false) };
        assertFalse(screen.canSwipe());
        screen.sessions = new SipCallSession[] { ended };
        assertFalse(screen.canSwipe());
        screen.sessions = new SipCallSession[] { late, session(5, 2, true, 0, false) };
        assertFalse(screen.canSwipe());
        screen.sessions = new SipCallSession[] { late };
        assertTrue(screen.canSwipe());
        // late alone may be swiped until the media state reports the speakerphone or Bluetooth SCO
        // on, and either one blocks swiping.
        screen.mediaState = new MediaState();
        screen.mediaState.isSpeakerphoneOn = true;
        assertFalse(screen.canSwipe());
        screen.mediaState = new MediaState();
        screen.mediaState.isBluetoothScoOn = true;
        assertFalse(screen.canSwipe());
    }
}
