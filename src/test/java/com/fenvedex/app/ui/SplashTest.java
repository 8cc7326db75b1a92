/*
 * Runs the Splash start screen in five situations: no stored account, a stored account the local
 * provider accepts, one it refuses, a provider row with empty fields, and no network. Each test
 * reads the activity Splash starts next, the account row or preference it writes, or the alert it
 * shows. The provider server is stopped after the test when one was started.
 */
package com.fenvedex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.fenvedex.app.Phone;
import com.fenvedex.app.R;
import com.fenvedex.app.api.SipProfile;
import com.fenvedex.app.db.DBProvider;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private HttpServer server;

    @After
    public void stopProvider() {
        // Tests that start no provider leave server null.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void newUserSeesVersionAndDefaultsThenLogin() {
        // With no stored account, Splash saves its static serverUrl under the opxmllink preference
        // and goes to Login without any alert.
        Phone.withoutMobileRadio();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        assertEquals("Version:1.3.2", ((TextView) splash.findViewById(R.id.spversion)).getText().toString());
        assertEquals(Splash.serverUrl, Phone.app().getSharedPreferences("opxmllink", 0).getString("opxmllink", ""));
        assertEquals(Login.class.getName(), Phone.nextStarted().getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void storedAccountIsCheckedWithTheProviderThenHome() throws Exception {
        server = Phone.startProvider();
        Phone.storeAccount("bob", "bob456");
        // The SIM is made ready with an operator name so that the stored ispname can be checked
        // against that name.
        TelephonyManager sim = (TelephonyManager) Phone.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(sim).setSimCountryIso("us");
        shadowOf(sim).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(sim).setSimOperatorName("Carrier");

        Robolectric.buildActivity(Splash.class).setup();

        Intent next = Phone.nextStarted();
        assertEquals(HomeSIP.class.getName(), next.getComponent().getClassName());
        SipProfile stored = SipProfile.getProfileFromDbId(Phone.app(), 1, DBProvider.ACCOUNT_FULL_PROJECTION);
        // The provider check rewrites account 1 with a registration timeout of 600 and the local
        // server as its first proxy.
        assertEquals(600, stored.regTimeout);
        assertEquals("sip:127.0.0.1:5060", stored.proxies[0]);
        assertEquals("Carrier", Phone.app().getSharedPreferences("ispname", 0).getString("ispname", ""));
    }

    @Test
    public void emptyProviderSettingsTakeTheDefaults() throws Exception {
        Path accounts = Files.createTempFile("accounts", ".txt");
        accounts.toFile().deleteOnExit();
        Files.write(accounts, Arrays.asList("dave|dave1|yes|1.00|127.0.0.1:5070|5070|||||off||20|00|off|k2|k1|H|F|e"));
        server = Phone.startProvider(accounts);
        Phone.storeAccount("dave", "dave1");

        Robolectric.buildActivity(Splash.class).setup();

        assertEquals(HomeSIP.class.getName(), Phone.nextStarted().getComponent().getClassName());
        SipProfile stored = SipProfile.getProfileFromDbId(Phone.app(), 1, DBProvider.ACCOUNT_FULL_PROJECTION);
        assertEquals("sip:127.0.0.1:5070", stored.regUri);
        assertEquals(4000, stored.rtpPort);
        assertEquals(5, stored.retryInterval);
    }

    @Test
    public void offlineShowsTheNetworkWarning() {
        // Both mobile and wifi are disconnected, so Splash shows a warning. Its OK button finishes
        // the screen, which Phone.await waits for.
        ConnectivityManager cm = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        assertEquals("Please make sure your Network Connection is ON ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Phone.await(splash::isFinishing));
    }

    @Test
    public void storedAccountRefusedByTheProviderGoesToLogin() throws Exception {
        server = Phone.startProvider();
        // The provider refuses a wrong stored password, so Splash goes to Login instead of
        // HomeSIP.
        Phone.storeAccount("bob", "wrong");

        Robolectric.buildActivity(Splash.class).setup();

        assertEquals(Login.class.getName(), Phone.nextStarted().getComponent().getClassName());
    }
}
