/*
 * Drives Dialerpage: keypad editing, provider-supplied header, footer and mail target, number
 * clean-up for picked and handed numbers, calls and balance refresh. Dialerpage keeps numberField,
 * headerView and footerView in static fields. Helpers therefore read whichever screen was built
 * last, and open must run before press. Tests that start the provider keep it in server, which is
 * stopped after each test. The call test sets HomeSIP.sipService and Splash.serverUrl directly
 * instead of going through those screens.
 */
package com.fenvedex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.fenvedex.app.Phone;
import com.fenvedex.app.R;
import com.fenvedex.app.account.AccountHelper;
import com.fenvedex.app.api.SipCallSession;
import com.fenvedex.app.api.SipServiceStub;
import com.fenvedex.app.utils.AppPreferences;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialerpageTest {
    private HttpServer server;
    /**
     * Set by open; press uses it, so open must come first.
     */
    private Dialerpage dialer;

    @After
    public void stopProvider() {
        if (server != null) {
            server.stop(0);
        }
    }

    private ActivityController<Dialerpage> open() {
        ActivityController<Dialerpage> c = Robolectric.buildActivity(Dialerpage.class).setup();
        dialer = c.get();
        return c;
    }

    private void press(int... ids) {
        for (int id : ids) {
            dialer.findViewById(id).performClick();
        }
    }

    private String field() {
        return Dialerpage.numberField.getText().toString();
    }

    private static String url() {
        return Phone.app().getSharedPreferences("opxmllink", 0).getString("opxmllink", "");
    }

    private AppPreferences prefs() {
        return new AppPreferences(Phone.app());
    }

    @Test
    public void keypadTypesDeletesAndCapsAt25() {
        open();
        press(R.id.screen_tab_dialer_button_1, R.id.screen_tab_dialer_button_2, R.id.screen_tab_dialer_button_star,
                R.id.screen_tab_dialer_button_sharp, R.id.screen_tab_dialer_button_0, R.id.screen_tab_dialer_button_del);
        // Delete removed the trailing 0, leaving "12*#".
        assertEquals("12*#", field());
        Dialerpage.numberField.setSelection(0);
        // With the cursor at the start there is nothing before it, so delete changes nothing.
        press(R.id.screen_tab_dialer_button_del);
        assertEquals("12*#", field());
        Dialerpage.numberField.setSelection(2);
        // A long press with the cursor at 2 clears everything before the cursor: "12*#" becomes
        // "*#".
        dialer.findViewById(R.id.screen_tab_dialer_button_del).performLongClick();
        assertEquals("*#", field());
        // Digits are inserted at the cursor and the field holds 25 characters, so only 23 of the
        // 30 nines fit before "*#".
        for (int i = 0; i < 30; i++) {
            press(R.id.screen_tab_dialer_button_9);
        }
        assertEquals("99999999999999999999999*#", field());
    }

    @Test
    public void headerFooterAndFeedbackMailComeFromTheProvider() throws Exception {
        server = Phone.startProvider();
        // Registering with the provider supplies the header and footer texts the dialer shows
        // next.
        AccountHelper.register(url(), "", "alice", "alice123");
        open();
        assertEquals("Fenvedex Dialer", Dialerpage.headerView.getText().toString());
        assertEquals("Calls by your provider", Dialerpage.footerView.getText().toString());

        press(R.id.screen_tab_dialer_button_video);
        // The mail button starts a chooser wrapping a mailto SENDTO intent for the provider's
        // feedback address.
        Intent chooser = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@provider.example", Uri.decode(mail.getDataString()));
    }

    @Test
    public void pickedContactIsCleanedButUnregisteredCallIsRefused() {
        Phone.registerContacts();
        open();
        // Builds one contact by hand: a raw contact with no account, a name row and a phone row.
        ContentValues v = new ContentValues();
        v.putNull(RawContacts.ACCOUNT_TYPE);
        v.putNull(RawContacts.ACCOUNT_NAME);
        long raw = ContentUris.parseId(dialer.getContentResolver().insert(RawContacts.CONTENT_URI, v));
        v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, raw);
        v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        v.put(StructuredName.DISPLAY_NAME, "Ann");
        dialer.getContentResolver().insert(Data.CONTENT_URI, v);
        v.remove(StructuredName.DISPLAY_NAME);
        v.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        v.put(CommonDataKinds.Phone.NUMBER, "+1 (555) 123-4567");
        dialer.getContentResolver().insert(Data.CONTENT_URI, v);

        // Delivers a contact pick result as the picker would, pointing at that contact.
        dialer.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, raw)));
        // A picked number loses "+", parentheses and dash: "+1 (555) 123-4567" becomes "1 555
        // 1234567".
        assertEquals("1 555 1234567", field());

        press(R.id.screen_tab_dialer_button_audio);
        assertEquals("Please Register", ShadowToast.getTextOfLatestToast());
        assertEquals("1 555 1234567", field());
        // Without registration the number stays in the field and no call screen is started.
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
    }

    @Test
    public void registeredDialerCallsHandedNumberRedialsAndRefreshesBalance() throws Exception {
        server = Phone.startProvider();
        Splash.serverUrl = url();
        Phone.storeAccount("alice", "alice123");
        // Wraps the created service's binder as the interface the dialer reads from HomeSIP,
        // without binding.
        HomeSIP.sipService = SipServiceStub.asInterface(Phone.startService().onBind(new Intent()));
        prefs().putString("number", "+1 (555) 2-3,");
        ActivityController<Dialerpage> c = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("Registered", RegistrationState.statusText.getText().toString());
        // A handed number keeps its "+" and comma but loses parentheses and dash: "+1 (555) 2-3,"
        // becomes "+1 555 23,".
        assertEquals("+1 555 23,", field());

        press(R.id.screen_tab_dialer_button_star, R.id.screen_tab_dialer_button_sharp, R.id.screen_tab_dialer_button_audio);
        Intent inCall = Phone.nextStarted();
        assertEquals(InCallActivity22.class.getName(), inCall.getComponent().getClassName());
        // The remote contact keeps only the digits of "+1 555 23,*#", i.e. "155523".
        assertEquals("155523", ((SipCallSession) inCall.getParcelableExtra("call_info")).getRemoteContact());
        press(R.id.screen_tab_dialer_button_audio);
        // Pressing call again refills the field with the last dialled number.
        assertEquals("155523", field());

        HomeSIP.inCall = false;
        AccountHelper.balance = "";
        prefs().putBoolean("call_ended", true);
        c.pause().resume();
        // With no call running, an empty cached balance and call_ended set, pause and resume must
        // fetch a new balance, which arrives asynchronously.
        assertTrue(Phone.await(() -> "12.50".equals(prefs().getString("balance", ""))));
    }

    @Test
    public void balanceIsStoredOrThePassedOneKept() throws Exception {
        server = Phone.startProvider();
        String url = url();
        // Correct credentials replace the passed "1.00" with the provider's "3.20", both in the
        // static field and in preferences.
        AccountHelper.fetchBalance("1.00", url, "bob", "bob456", "", Phone.app());
        assertEquals("3.20", AccountHelper.balance);
        assertEquals("3.20", prefs().getString("balance", ""));

        // A refused login keeps the passed value in the static field.
        AccountHelper.fetchBalance("1.00", url, "bob", "wrong", "", Phone.app());
        assertEquals("1.00", AccountHelper.balance);
        server.stop(0);
        // With the server stopped the passed value is kept as well, and the stored "3.20" stays.
        AccountHelper.fetchBalance("2.00", url, "bob", "bob456", "", Phone.app());
        assertEquals("2.00", AccountHelper.balance);
        assertEquals("3.20", prefs().getString("balance", ""));
    }
}
