/*
 * Tests the Settings screen with account 1 stored as bob and a local provider server running. It
 * checks that the screen shows the stored credentials and version, and that a submit re-checks
 * them with the provider, rewrites the account and opens HomeSIP. It also checks that a bound
 * service registers the result, and which alerts or dialogs refuse a submit.
 */
package com.fenvedex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvedex.app.Phone;
import com.fenvedex.app.R;
import com.fenvedex.app.api.SipProfile;
import com.fenvedex.app.api.SipServiceStub;
import com.fenvedex.app.db.DBProvider;
import com.fenvedex.app.utils.AppPreferences;
import com.fenvedex.app.utils.RegistrationStatusLookup;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private HttpServer server;
    private Settings settings;

    @Before
    public void openSettings() throws Exception {
        // HomeSIP.sipService is static. Clearing it before and after each test keeps a service
        // bound in one test from reaching Settings in another.
        HomeSIP.sipService = null;
        server = Phone.startProvider();
        Phone.storeAccount("bob", "bob456");
        settings = Robolectric.buildActivity(Settings.class).setup().get();
    }

    @After
    public void stopProvider() {
        HomeSIP.sipService = null;
        server.stop(0);
    }

    /**
     * Clears older dialogs, submits the given password and returns the alert text the submit
     * raised.
     */
    private String submit(String password) {
        ShadowAlertDialog.reset();
        settings.passwordField.setText(password);
        settings.submitButton.performClick();
        return Phone.registerAlert();
    }

    @Test
    public void showsTheAccountAndRegistersItAgainThenOpensTheDialerTab() {
        Phone.withoutMobileRadio();
        assertEquals("bob", ((EditText) settings.findViewById(R.id.screen_identity_editText_impi)).getText().toString());
        assertEquals("bob456", settings.passwordField.getText().toString());
        assertEquals("Version:1.3.2", ((TextView) settings.findViewById(R.id.version)).getText().toString());

        // Submitting the stored credentials unchanged is enough to re-register and move on.
        settings.submitButton.performClick();

        Intent next = Phone.nextStarted();
        assertEquals(HomeSIP.class.getName(), next.getComponent().getClassName());
        // The start flags must be exactly CLEAR_TOP, and set_tab is stored as "1".
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertEquals("1", new AppPreferences(settings).getString("set_tab", ""));
        SipProfile stored = SipProfile.getProfileFromDbId(settings, 1, DBProvider.ACCOUNT_FULL_PROJECTION);
        // The rewritten account has a registration timeout of 600 and the local server as its
        // first proxy.
        assertEquals(600, stored.regTimeout);
        assertEquals("sip:127.0.0.1:5060", stored.proxies[0]);
    }

    @Test
    public void theRunningServiceRegistersTheSubmittedSettings() {
        // Settings was built before this update, so its field still shows bob456. With the stored
        // password blanked, "Registered" can follow only if the submit writes the field's value
        // back.
        ContentValues noPassword = new ContentValues();
        noPassword.put("data", "");
        Phone.app().getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, 1), noPassword, null, null);
        HomeSIP.sipService = SipServiceStub.asInterface(Phone.startService().onBind(new Intent()));

        settings.submitButton.performClick();
        // Consumes the HomeSIP start, then gives the service 300 ms to register.
        Phone.nextStarted();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Registered", RegistrationStatusLookup.getStatus(settings, 1).statusText);
    }

    @Test
    public void wrongCredentialsOrARunningCallAreRefused() throws Exception {
        assertEquals("Wrong Dialer", submit("nope"));
        // Two spaces count as no password.
        assertEquals(" Please enter the credentials ", submit("  "));
        HttpServer noCode = Phone.startServerWithoutCodes();
        Splash.serverUrl = "http://127.0.0.1:" + noCode.getAddress().getPort();
        assertTrue(submit("bob456").startsWith("Please check your network connection"));
        noCode.stop(0);

        // With a non-empty abc.txt in the app's files, the submit is refused: registered stays
        // true, loggingOut stays false, and a custom dialog asks to disconnect the call.
        FileOutputStream call = settings.openFileOutput("abc.txt", 0);
        call.write(1);
        call.close();
        settings.passwordField.setText("bob456");
        settings.appPrefs.putBoolean("registered", true);
        HomeSIP.loggingOut = false;
        settings.submitButton.performClick();
        assertTrue(settings.appPrefs.getBoolean("registered", false));
        assertFalse(HomeSIP.loggingOut);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please disconnect the call first", ((TextView) dialog.findViewById(R.id.tv_alert_title)).getText().toString());
        // OK only dismisses the dialog. Settings stays open and nothing is started.
        dialog.findViewById(R.id.btn_alert_ok).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(settings.isFinishing());
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
    }
}
