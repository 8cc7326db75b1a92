package com.fenvedex.app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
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
    public void storedAccountRefusedByTheProviderGoesToLogin() throws Exception {
        server = Phone.startProvider();
        Phone.storeAccount("bob", "wrong");

        Robolectric.buildActivity(Splash.class).setup();

        assertEquals(Login.class.getName(), Phone.nextStarted().getComponent().getClassName());
    }
}
