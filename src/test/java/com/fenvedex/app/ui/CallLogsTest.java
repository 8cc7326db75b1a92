/*
 * Covers two screens. CallLogsActivity lists call records parsed from the provider's XML.
 * CallLogs_historyActivity lists one number's calls from the local CallLogDatabase. Tests share
 * static state (HomeSIP.callMade, CallLogsActivity.callLogs, RegistrationState.statusText), so
 * each test sets what it needs before building a screen. Calls are checked through the in-call
 * intent that a tap or button starts, which needs a registered account first. registerAlice sets
 * that up: provider, stored account, service and binding, followed by registered.
 */
package com.fenvedex.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.fenvedex.app.Phone;
import com.fenvedex.app.account.AccountHelper;
import com.fenvedex.app.api.SipCallSession;
import com.fenvedex.app.db.CallLogDatabase;
import com.fenvedex.app.service.SipService;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallLogsTest {
    /**
     * Only registerAlice sets this; tests that never register leave it null, hence the check
     * before stopping.
     */
    private HttpServer server;

    @After
    public void stopProvider() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** alice stored, checked with the provider, registered by the service, bound as HomeSIP binds it. */
    private void registerAlice() throws Exception {
        server = Phone.startProvider();
        Phone.storeAccount("alice", "alice123");
        String url = Phone.app().getSharedPreferences("opxmllink", 0).getString("opxmllink", "");
        assertEquals(5, AccountHelper.checkAccount(url, "alice", "alice", "alice123"));
        Phone.startService();
        // bindService reaches the binder that Phone.startService registered, so the connection
        // gets the created service, as the home screen would.
        Phone.app().bindService(new Intent(Phone.app(), SipService.class), new SipServiceConnection(null), Context.BIND_AUTO_CREATE);
    }

    private static void registered() {
        // Runs 300 ms of main-looper time so the registration callback has updated the shared
        // status text before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Registered", RegistrationState.statusText.getText().toString());
    }

    private static String calledNumber() {
        Intent inCall = Phone.nextStarted();
        assertEquals(InCallActivity22.class.getName(), inCall.getComponent().getClassName());
        // The dialled number is read back from the call session that the in-call intent carries
        // under "call_info".
        return ((SipCallSession) inCall.getParcelableExtra("call_info")).getRemoteContact();
    }

    /**
     * Adapter rows are maps keyed by the row's view names, e.g. "numberView".
     */
    private static Map row(ListView list, int i) {
        return (Map) list.getAdapter().getItem(i);
    }

    @Test
    public void afterACallTheWebRecordsAreListedAndATapCalls() throws Exception {
        registerAlice();
        // callMade true with no cached records makes the screen fetch the records; the flag is
        // expected to be cleared afterwards.
        HomeSIP.callMade = true;
        CallLogsActivity.callLogs = null;
        CallLogsActivity logs = Robolectric.buildActivity(CallLogsActivity.class).setup().get();
        registered();
        ListView list = logs.getListView();

        // Records arrive off the main thread, so the test polls for up to ten seconds until both
        // rows are there.
        assertTrue(Phone.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        assertFalse(HomeSIP.callMade);
        assertEquals("15550101", row(list, 0).get("numberView"));
        // Date and time are joined with two spaces into the "nameView" entry.
        assertEquals("2024-05-02  09:14:05", row(list, 0).get("nameView"));
        assertEquals("00:01:32 / 0.08", row(list, 0).get("durationView"));
        assertEquals("15550177", row(list, 1).get("numberView"));

        // Tapping position 1 must dial the second record's number.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("15550177", calledNumber());
    }

    @Test
    public void tapWhileNotRegisteredAsksToRegister() {
        HomeSIP.callMade = false;
        // A preset record list is shown without any provider, and callMade false means no fetch
        // replaces it.
        CallLogsActivity.callLogs = CallLogsActivity.parseCallLogs("<calls><call><number>15550101</number>"
                + "<callStartDate>d</callStartDate><callStartTime>t</callStartTime><durationCost>c</durationCost></call></calls>");
        CallLogsActivity logs = Robolectric.buildActivity(CallLogsActivity.class).setup().get();
        ListView list = logs.getListView();
        assertTrue(Phone.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("Please Register", ShadowToast.getTextOfLatestToast());
        // A refused tap starts no activity at all.
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
    }

    @Test
    public void webCallRecordsParser() {
        String call = "<call><number>15550101</number><callStartDate>2024-05-02</callStartDate>"
                + "<callStartTime>09:14:05</callStartTime><durationCost>00:01:32 / 0.08</durationCost></call>";
        // An XML prolog is accepted; two call elements give two rows.
        assertEquals(2, CallLogsActivity.parseCallLogs("<?xml version=\"1.0\"?><calls>" + call + call + "</calls>").size());
        Map first = (Map) CallLogsActivity.parseCallLogs("<calls>" + call + "</calls>").get(0);
        assertEquals("15550101", first.get("numberView"));
        assertEquals("2024-05-02  09:14:05", first.get(CallLogsActivity.nameKey));
        assertEquals("00:01:32 / 0.08", first.get(CallLogsActivity.durationKey));

        // An empty calls element gives an empty list, while truncated XML gives null instead.
        assertEquals(0, CallLogsActivity.parseCallLogs("<calls/>").size());
        assertNull(CallLogsActivity.parseCallLogs("<calls><call>"));
        // An empty child reads "?"; a missing one fails the whole parse (as the parser documents).
        assertEquals("?", ((Map) CallLogsActivity.parseCallLogs("<calls>" + call.replace("15550101", "") + "</calls>").get(0)).get("numberView"));
        // The greedy pattern removes the only durationCost element, and a record missing a child
        // makes the whole result null.
        assertNull(CallLogsActivity.parseCallLogs("<calls>" + call.replaceAll("<durationCost>.*</durationCost>", "") + "</calls>"));
    }

    /**
     * STRING_NUMBER picks the number and STRING_CALLTYPE the filter ("All" or "Missed").
     */
    private static ActivityController<CallLogs_historyActivity> history(String number, String type) {
        Intent intent = new Intent(Phone.app(), CallLogs_historyActivity.class)
                .putExtra("STRING_NUMBER", number).putExtra("STRING_CALLTYPE", type);
        return Robolectric.buildActivity(CallLogs_historyActivity.class, intent).setup();
    }

    /**
     * Arguments come in pairs of duration and type, so an odd count would overrun the array at i +
     * 1.
     */
    private static void logCalls(String number, long... durationsAndTypes) {
        CallLogDatabase db = new CallLogDatabase(Phone.app());
        db.open();
        for (int i = 0; i < durationsAndTypes.length; i += 2) {
            // Each pair is dated two minutes before the previous one, since i steps by 2: offsets
            // are 0, 120000 and 240000 ms, so insertion order is newest first.
            db.insert(number, System.currentTimeMillis() - i * 60000L, durationsAndTypes[i], (int) durationsAndTypes[i + 1]);
        }
        db.close();
    }

    @Test
    public void historyListsTheNumbersCallsWithTheContactNameAndItsButtonCalls() throws Exception {
        Phone.registerContacts();
        Robolectric.buildActivity(Contact_add.class).setup().get().saveContact("Dave", "15550199");
        // Two calls for this number and one for another, so a count of 2 shows the history keeps
        // only the opened number.
        logCalls("15550199", 125, 2, 0, 3);
        logCalls("15550123", 10, 1);
        registerAlice();

        CallLogs_historyActivity history = history("15550199", "All").get();
        registered();
        // The header shows the saved contact's name instead of the number.
        assertEquals("Dave", history.headerText.getText().toString());
        assertEquals(2, history.historyList.getAdapter().getCount());
        assertEquals("15550199", row(history.historyList, 0).get("numberView"));

        history.callButton.performClick();
        assertEquals("15550199", calledNumber());
    }

    @Test
    public void historyFilterDurationFormatAndUnknownNumber() {
        Phone.registerContacts();
        // Durations 125, 59, 60 and 0 seconds are expected as "2 min 5 sec", "0 min 59 sec", "1
        // min 0 sec" and "0 min 0 sec", in insertion order.
        logCalls("15550123", 125, 2, 59, 1, 60, 2, 0, 3);

        CallLogs_historyActivity all = history("15550123", "All").get();
        assertEquals("15550123", all.headerText.getText().toString());
        ListView list = all.historyList;
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("2 min 5 sec", row(list, 0).get("smsView"));
        assertEquals("0 min 59 sec", row(list, 1).get("smsView"));
        assertEquals("1 min 0 sec", row(list, 2).get("smsView"));

        ListView missed = history("15550123", "Missed").get().historyList;
        // Only the one call of type 3 passes the "Missed" filter, and its "typeView" holds the
        // missed-call drawable id as text.
        assertEquals(1, missed.getAdapter().getCount());
        assertEquals("0 min 0 sec", row(missed, 0).get("smsView"));
        assertEquals(Integer.toString(android.R.drawable.sym_call_missed), row(missed, 0).get("typeView"));

        // Recreated, as after a rotation, it keeps its filter; opened without extras, it shows
        // every call of the last number
        assertEquals(1, history("15550123", "Missed").recreate().get().historyList.getAdapter().getCount());
        assertEquals(4, Robolectric.buildActivity(CallLogs_historyActivity.class).setup().get().historyList.getAdapter().getCount());
    }
}
