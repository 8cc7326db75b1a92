/*
 * Exercises the Login screen against a local provider HTTP server that is started before each test
 * and stopped after it. Each test types credentials, submits them and reads one of three results:
 * the activity started next, the stored account row and a preference, or the alert text the submit
 * raised.
 */
package com.fenvedex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.fenvedex.app.Phone;
import com.fenvedex.app.R;
import com.fenvedex.app.api.SipProfile;
import com.fenvedex.app.db.DBProvider;
import com.fenvedex.app.utils.AppPreferences;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private HttpServer server;
    private Login login;

    @Before
    public void openLogin() throws Exception {
        // Builds Login only after the provider server is up, so the screen's requests have
        // somewhere to go.
        server = Phone.startProvider();
        login = Robolectric.buildActivity(Login.class).setup().get();
    }

    @After
    public void stopProvider() {
        server.stop(0);
    }

    private void submit(String username, String password) {
        // Clears older dialogs so that the alert read after the click belongs to this submit.
        ShadowAlertDialog.reset();
        ((EditText) login.findViewById(R.id.screen_identity_editText_impi)).setText(username);
        login.passwordField.setText(password);
        login.submitButton.performClick();
    }

    private String alert() {
        return Phone.registerAlert();
    }

    @Test
    public void goodCredentialsSaveAccountOneAndOpenHome() {
        Phone.withoutMobileRadio();
        submit("alice", "alice123");

        Intent next = Phone.nextStarted();
        assertEquals(HomeSIP.class.getName(), next.getComponent().getClassName());
        // The accepted account is stored as row 1, with the local server's address as its
        // registrar and inside its SIP identity.
        SipProfile stored = SipProfile.getProfileFromDbId(login, 1, DBProvider.ACCOUNT_FULL_PROJECTION);
        assertEquals("alice", stored.username);
        assertEquals("alice123", stored.password);
        assertEquals("sip:127.0.0.1:5060", stored.regUri);
        assertEquals("<sip:alice@127.0.0.1>", stored.accId);
        // rtrp is stored in the app preferences as the string "4000".
        assertEquals("4000", new AppPreferences(login).getString("rtrp", ""));
    }

    @Test
    public void emptyOrSpacedCredentialsAreRefused() {
        submit("alice", "   ");
        // The leading and trailing spaces are part of the expected alert text.
        assertEquals(" Please enter the credentials ", alert());

        // A space inside the username is refused with a different alert than blank input.
        submit("ali ce", "alice123");
        assertEquals("Please enter the valid credentials", alert());
    }

    @Test
    public void providerRefusalsShowTheirAlerts() throws Exception {
        // A wrong password and the carol account are refused with different alerts.
        submit("alice", "nope");
        assertEquals("Wrong Dialer", alert());

        submit("carol", "carol789");
        assertEquals("Inactive Dialer", alert());

        HttpServer noCode = Phone.startServerWithoutCodes();
        // Splash.serverUrl is static, so pointing it at this server redirects Login's later
        // requests.
        Splash.serverUrl = "http://127.0.0.1:" + noCode.getAddress().getPort();
        submit("alice", "alice123");
        assertTrue(alert().startsWith("Please check your network connection"));
        noCode.stop(0);

        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the request fails to connect and gives the same network alert as a reply without
        // codes.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Splash.serverUrl = "http://127.0.0.1:" + closed.getLocalPort();
        submit("alice", "alice123");
        assertTrue(alert().startsWith("Please check your network connection"));
    }

    @Test
    public void showPasswordAndCancel() {
        // Checking the box leaves only the password variation bits. Unchecking it sets the text
        // class plus the password variation.
        login.showPasswordBox.setChecked(true);
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, login.passwordField.getInputType());
        login.showPasswordBox.setChecked(false);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, login.passwordField.getInputType());

        login.cancelButton.performClick();
        assertTrue(login.isFinishing());
    }
}
