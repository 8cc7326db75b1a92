/*
 * Checks the registration status widget that a Dialerpage builds, reached through the static
 * Dialerpage.accountChooser. The tests cover which account it selects before and after the service
 * registers, and the status text for success, bad credentials, an unreachable registrar and no
 * network.
 */
package com.fenvedex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fenvedex.app.Phone;
import com.fenvedex.app.api.SipProfile;
import com.fenvedex.app.service.SipService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class RegistrationStateTest {

    /**
     * Each call builds a fresh Dialerpage and returns its static widget, so later reads see the
     * newest screen.
     */
    private static RegistrationState dialerStatus() {
        Robolectric.buildActivity(Dialerpage.class).setup();
        return Dialerpage.accountChooser;
    }

    /**
     * Runs 250 ms of main looper work, then polls until the static status text equals the wanted
     * text. The result of Phone.await is ignored and the current text is returned instead, so
     * assertEquals shows what was there if the text never matched.
     */
    private static String awaitStatus(String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Phone.await(() -> RegistrationState.statusText.getText().toString().equals(text));
        return RegistrationState.statusText.getText().toString();
    }

    @Test
    public void serviceRegistersAccountOneThenItIsShownAndSelected() {
        // With no stored account, the selected account has id -1.
        assertEquals(-1, dialerStatus().getSelectedAccount().id);

        Phone.storeAccount("alice", "alice123");
        RegistrationState status = dialerStatus();
        // Before registration the stored account 1 is selected but has no display name. Once the
        // service registers it, the name is "alice".
        SipProfile fallback = status.getSelectedAccount();
        assertEquals(1, fallback.id);
        assertNull(fallback.displayName);

        // isRegistered is static, so it is cleared first to show that this registration sets it.
        HomeSIP.isRegistered = false;
        Phone.startService();
        assertEquals("Registered", awaitStatus("Registered"));
        assertEquals("alice", status.getSelectedAccount().displayName);
        assertTrue(HomeSIP.isRegistered);
    }

    @Test
    public void refusedTimedOutAndOfflineRegistrationsAreExplained() {
        // The empty password ends in the wrong-credentials text.
        Phone.storeAccount("alice", "");
        dialerStatus();
        SipService service = Phone.startService();
        assertEquals("Wrong Username or Password", awaitStatus("Wrong Username or Password"));

        ContentValues port0 = new ContentValues();
        port0.put("reg_uri", "sip:127.0.0.1:0");
        Phone.app().getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_URI, 1), port0, null, null);
        service.setAccountRegistration(1, 1);
        assertEquals("Request Time out", awaitStatus("Request Time out"));

        ConnectivityManager cm = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks mobile and wifi as disconnected, so a newly built screen shows the offline text.
        // Removing the mobile entry entirely keeps the same text.
        for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        dialerStatus();
        assertEquals("Please check your internet connection", RegistrationState.statusText.getText().toString());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        dialerStatus();
        assertEquals("Please check your internet connection", RegistrationState.statusText.getText().toString());
    }
}
