package com.fenvedex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.fenvedex.app.Phone;
import com.fenvedex.app.R;
import com.fenvedex.app.api.SipProfile;
import com.fenvedex.app.db.DBProvider;
import com.sun.net.httpserver.HttpServer;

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
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void newUserSeesVersionAndDefaultsThenLogin() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        assertEquals("Version:1.3.2", ((TextView) splash.findViewById(R.id.spversion)).getText().toString());
        assertEquals(Splash.serverUrl, Phone.app().getSharedPreferences("opxmllink", 0).getString("opxmllink", ""));
        assertEquals(Login.class.getName(), Phone.nextStarted().getComponent().getClassName());
    }

    @Test
    public void storedAccountIsCheckedWithTheProviderThenHome() throws Exception {
        server = Phone.startProvider();
        Phone.storeAccount("bob", "bob456");

        Robolectric.buildActivity(Splash.class).setup();

        Intent next = Phone.nextStarted();
        assertEquals(HomeSIP.class.getName(), next.getComponent().getClassName());
        SipProfile stored = SipProfile.getProfileFromDbId(Phone.app(), 1, DBProvider.ACCOUNT_FULL_PROJECTION);
        assertEquals(600, stored.regTimeout);
        assertEquals("sip:127.0.0.1:5060", stored.proxies[0]);
    }

    @Test
    public void offlineShowsTheNetworkWarning() {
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
        Phone.storeAccount("bob", "wrong");

        Robolectric.buildActivity(Splash.class).setup();

        assertEquals(Login.class.getName(), Phone.nextStarted().getComponent().getClassName());
    }
}
