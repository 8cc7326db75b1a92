/*
 * Tests HomeSIP, which starts and binds the SIP service for a stored account. Before each test a
 * service is created and the home screen built. The test then waits until the static
 * HomeSIP.sipService is set, which shows the binding has arrived. askToLeave presses back and
 * returns the quit dialog. Whether leaving is allowed depends on the app file "abc.txt": the tests
 * write 1 to stand for a call in progress and 0 for none.
 */
package com.fenvedex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.fenvedex.app.Phone;
import com.fenvedex.app.R;
import com.fenvedex.app.utils.AppPreferences;
import com.fenvedex.app.utils.RegistrationStatusLookup;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private HomeSIP home;

    @Before
    public void openHome() {
        // Static and shared across tests; cleared so the wait below only succeeds on this test's
        // binding.
        HomeSIP.sipService = null;
        Phone.storeAccount("alice", "alice123");
        Phone.startService();
        home = Robolectric.buildActivity(HomeSIP.class).setup().get();
        Phone.await(() -> HomeSIP.sipService != null);
    }

    private Dialog askToLeave() {
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void startsAndBindsTheServiceOnTheDialerTab() {
        // The started service intent carries the service's class name as its action.
        assertEquals("com.fenvedex.app.service.SipService", shadowOf(Phone.app()).getNextStartedService().getAction());
        assertNotNull(HomeSIP.sipService);
        // Home opens on tab 1, the dialer.
        assertEquals(1, home.getTabHost().getCurrentTab());
    }

    @Test
    public void backAsksBeforeQuitting() throws Exception {
        Dialog dialog = askToLeave();
        dialog.findViewById(R.id.btn_alert_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        // Writing byte 1 to abc.txt makes home treat a call as ongoing, so its dialog only warns
        // and OK does not quit.
        FileOutputStream call = home.openFileOutput("abc.txt", 0);
        call.write(1);
        call.close();
        dialog = askToLeave();
        assertEquals("Please disconnect the call first", ((TextView) dialog.findViewById(R.id.tv_alert_title)).getText().toString());
        dialog.findViewById(R.id.btn_alert_ok).performClick();
        assertFalse(home.isFinishing());

        // With byte 0 OK quits: home finishes, drops the service and records has_been_quit.
        call = home.openFileOutput("abc.txt", 0);
        call.write(0);
        call.close();
        askToLeave().findViewById(R.id.btn_alert_ok).performClick();
        assertTrue(home.isFinishing());
        assertNull(HomeSIP.sipService);
        assertTrue(new AppPreferences(home).getBoolean("has_been_quit", false));
    }

    @Test
    public void logoutUnregistersAndOpensLogin() {
        // Waits until account 1 is registered, so the inactive check after logout shows a real
        // change.
        Phone.await(() -> RegistrationStatusLookup.getStatus(home, 1).active);

        home.findViewById(R.id.btn_logout).performClick();

        assertFalse(RegistrationStatusLookup.getStatus(home, 1).active);
        assertEquals(Login.class.getName(), Phone.nextStarted().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitTabQuitsOrReturns() {
        // tab_num tells the exit screen which tab to return to when cancelled.
        new AppPreferences(home).putString("tab_num", "3");
        Exit_app1 exit = Robolectric.buildActivity(Exit_app1.class).setup().get();
        exit.dialog.findViewById(R.id.btn_alert_cancel).performClick();
        assertEquals(3, home.getTabHost().getCurrentTab());
        assertFalse(home.isFinishing());

        exit = Robolectric.buildActivity(Exit_app1.class).setup().get();
        assertEquals("Do you want to exit?", ((TextView) exit.dialog.findViewById(R.id.tv_alert_title)).getText().toString());
        // Confirming exit finishes both the exit screen and home.
        exit.dialog.findViewById(R.id.btn_alert_ok).performClick();
        assertTrue(home.isFinishing());
        assertTrue(exit.isFinishing());
    }
}
