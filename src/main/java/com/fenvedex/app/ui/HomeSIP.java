/*
 * Main screen of the app: a tab host with five tabs, each an activity launched by intent, opening
 * on the dialer, with HomeSipStarterThread started from onCreate. A static instance lets the exit
 * tab call quitApp, and static fields hold the service interface and call flags other screens
 * share. Other screens request a tab by writing its index under "set_tab", which onResume and
 * onNewIntent consume once. quitApp unbinds, drops the service reference, stops the service and
 * finishes. logout first asks the service to unregister, then opens Login.
 */
package com.fenvedex.app.ui;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvedex.app.R;
import com.fenvedex.app.api.ISipService;
import com.fenvedex.app.service.SipService;
import com.fenvedex.app.utils.AppLog;
import com.fenvedex.app.utils.AppPreferences;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Home screen: hosts the call logs (0), dialer (1), favorites (2), settings (3) and exit (4) tabs,
 * starts and binds the SIP service, and quits or logs out.
 */
public class HomeSIP extends TabActivity {
    /**
     * Cleared by quitApp; logout skips unregistering while it is null.
     */
    public static ISipService sipService;
    public static boolean callMade, dialedFromKeypad, inCall, isRegistered, loggingOut;
    /**
     * Set in onCreate; the exit tab reaches quitApp through it.
     */
    private static HomeSIP instance;
    AppPreferences prefs;
    private SipServiceConnection connection;

    static HomeSIP getInstance() {
        return instance;
    }

    /** True while abc.txt holds a non-zero byte, which marks a running call. */
    static boolean callRunning(Context context) {
        // Starts at 0, so a missing or unreadable file, whose IOException is swallowed below,
        // reads as no call; read() gives -1 on an empty file, which is not above 0 either.
        // Example: first byte 1 gives true.
        int callStatus = 0;
        try {
            FileInputStream in = context.openFileInput("abc.txt");
            callStatus = in.read();
            in.close();
        } catch (IOException e) {
        }
        return callStatus > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home);
        instance = this;
        prefs = new AppPreferences(getApplicationContext());

        TabHost tabHost = getTabHost();
        addTab(tabHost, "calllogs", "Call Logs", CallLogsActivity.class);
        addTab(tabHost, "dialer", "Dialer", Dialerpage.class);
        addTab(tabHost, "favorites", "Favorites", Favorites.class);
        addTab(tabHost, "settings", "Settings", Settings.class);
        addTab(tabHost, "exit", "Exit", Exit_app1.class);
        // Index 1 is the dialer, the second tab added.
        tabHost.setCurrentTab(1);

        ((Button) findViewById(R.id.btn_logout)).setOnClickListener(new LogoutClickListener(this));

        new HomeSipStarterThread(this, "HomeSipStarter").start();
    }

    private void addTab(TabHost tabHost, String tag, String label, Class<?> screen) {
        // Each tab's content is its own activity run inside this host, which is why the child
        // screens use getParent() for dialogs and back presses.
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(label).setContent(new Intent(this, screen)));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showRequestedTab();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showRequestedTab();
    }

    /** Shows the tab another screen asked for under "set_tab", once. */
    private void showRequestedTab() {
        String tab = prefs.getString("set_tab", "");
        if (tab.length() > 0) {
            // Cleared before switching, so the request acts once and a later resume sees "" and
            // leaves the tab alone. Example: "0" shows the call logs.
            prefs.putString("set_tab", "");
            getTabHost().setCurrentTab(Integer.parseInt(tab));
        }
    }

    void bindToService() {
        // The connection is kept so unbind() can release it; BIND_AUTO_CREATE creates the service
        // if it is not running.
        connection = new SipServiceConnection(this);
        bindService(new Intent(this, SipService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onBackPressed() {
        String message = callRunning(this) ? "Please disconnect the call first" : "Do you want to quit?";
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        ((TextView) dialog.findViewById(R.id.tv_alert_title)).setText(message);
        ((Button) dialog.findViewById(R.id.btn_alert_ok)).setOnClickListener(new HomeSipDialogClickListener(this, message, dialog));
        ((Button) dialog.findViewById(R.id.btn_alert_cancel)).setOnClickListener(new DialogCloseListener(this, dialog));
        dialog.show();
    }

    void quitApp() {
        // A service still bound with BIND_AUTO_CREATE does not stop on stopService, so unbinding
        // comes first.
        unbind();
        sipService = null;
        stopService(new Intent(this, SipService.class));
        finish();
    }

    void logout() {
        loggingOut = true;
        if (sipService != null) {
            try {
                // A failure is only logged; logout goes on to Login and quitting.
                sipService.setAccountRegistration(1, 0);
            } catch (RemoteException e) {
                AppLog.error("HomeSIP", "Unregistering failed", e);
            }
        }
        startActivity(new Intent(this, Login.class));
        quitApp();
    }

    @Override
    protected void onDestroy() {
        // unbind nulls the connection, so reaching it from both quitApp and onDestroy unbinds only
        // once.
        unbind();
        super.onDestroy();
    }

    private void unbind() {
        if (connection != null) {
            unbindService(connection);
            connection = null;
        }
    }
}
