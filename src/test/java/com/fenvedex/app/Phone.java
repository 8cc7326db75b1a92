package com.fenvedex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fenvedex.app.api.SipProfile;
import com.fenvedex.app.service.SipService;
import com.fenvedex.stubs.contacts.ContactsStub;
import com.fenvedex.stubs.provider.ProviderServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the phone does for the app in a run: the provider's server and the contacts stand-ins, the
 * next screen the app asks for, and the service it starts and binds.
 */
public final class Phone {

    private Phone() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the provider stand-in on a free loopback port and points the app's server setting at it. */
    public static HttpServer startProvider() throws IOException {
        // The path is relative to the working directory, so the run must start where the stubs
        // folder sits.
        return startProvider(Paths.get("stubs/provider/accounts.txt"));
    }

    /** The same, with the users of that accounts file. */
    public static HttpServer startProvider(Path accounts) throws IOException {
        // Port 0 makes the system pick a free port, so parallel or repeated runs never clash; the
        // records file is the same for every accounts file.
        HttpServer server = ProviderServer.start(0, accounts, Paths.get("stubs/provider/records.txt"));
        // commit() writes at once, so a test that reads the setting right after finds the new
        // port.
        app().getSharedPreferences("opxmllink", 0).edit()
                .putString("opxmllink", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        return server;
    }

    /** A server on a free loopback port that answers every request with an empty page, a reply without a code. */
    public static HttpServer startServerWithoutCodes() throws IOException {
        // Backlog 0 leaves the queue length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the status with no body at all.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Makes the phone a Wi-Fi-only device, one without mobile network info, on Wi-Fi. */
    public static void withoutMobileRadio() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null info for the mobile type is what a phone without a radio reports.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void registerContacts() {
        // The stub is attached under the contacts authority, so ContactsContract URIs from the app
        // reach it.
        Robolectric.buildContentProvider(ContactsStub.class).create("com.android.contacts");
    }

    /** Stores account 1 as Login would after registering it with the provider. */
    public static void storeAccount(String username, String password) {
        SipProfile profile = new SipProfile();
        profile.displayName = username;
        profile.username = username;
        profile.password = password;
        profile.regUri = "sip:127.0.0.1:5060";
        profile.accId = "<sip:" + username + "@127.0.0.1>";
        profile.realm = "*";
        profile.scheme = "Digest";
        profile.regTimeout = 1800;
        app().getContentResolver().insert(SipProfile.ACCOUNT_URI, profile.getContentValues());
    }

    /** Runs the main looper, its clock going on 50 ms a turn, until the condition holds; ten seconds at most. */
    public static boolean await(BooleanSupplier condition) {
        // 200 turns of 50 ms give the ten seconds; the real sleep lets worker threads, which the
        // looper clock does not drive, make progress.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if the condition never held.
                return false;
            }
        }
        return false;
    }

    /** The message of the alert a screen shows once its register task is done, or null. */
    public static String registerAlert() {
        // A one-slot array, because the lambda cannot assign a local.
        String[] message = new String[1];
        await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            message[0] = dialog == null || shadowOf(dialog).getMessage() == null ? null : shadowOf(dialog).getMessage().toString();
            // The progress dialog shows "Registering ..." first, so only a later message counts as
            // the result.
            return message[0] != null && !message[0].equals("Registering ...");
        });
        return message[0];
    }

    /** The next activity the app asks for, from any thread, or null. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // Each getNextStartedActivity call takes the intent off the queue, so a second call
        // returns a later screen.
        await(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates the SIP service as the phone would and lets the app's bindService reach its binder. */
    public static SipService startService() {
        SipService service = Robolectric.buildService(SipService.class).create().get();
        // Binding is matched by component name; the binder handed back is the one of this service
        // instance.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), SipService.class), service.onBind(new Intent()));
        return service;
    }
}
