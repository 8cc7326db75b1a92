/*
 * Background thread that decides where the splash screen goes. With no stored profile it waits
 * about three seconds. Otherwise it loads the SIP config and, on account status 5, opens home
 * unless a finish was requested. Exceptions are swallowed, so the finally block still runs and
 * sends every other case to login, or to a network warning once the splash has started.
 */
package com.fenvedex.app.ui;

import android.content.Intent;

class SplashThread
        extends Thread {
    int elapsedMs = 0;
    final Splash splash;

    SplashThread(Splash splash) {
        this.splash = splash;
    }

    public void run() {
        try {
            if (this.splash.sipProfile.id == -1L) {
                // Sleeps in 100 ms steps, so 30 steps make up the 3000 ms wait.
                while (this.elapsedMs < 3000) {
                    sleep(100L);
                    this.elapsedMs += 100;
                }
            } else {
                this.splash.loadSipConfig();
                if (Splash.accountStatus == 5) {
                    if (!this.splash.finishRequested) {
                        Login.visible = true;
                        Intent homeIntent = new Intent(this.splash, HomeSIP.class);
                        this.splash.startActivity(homeIntent);
                    }

                    this.splash.finish();
                }
            }
        } catch (Exception e) {
        } finally {
            if ((this.splash.sipProfile.id == -1L || Splash.accountStatus != 5) && (!this.splash.finishRequested)) {
                if (!this.splash.started) {
                    this.splash.startActivity(new Intent(this.splash, Login.class));
                    this.splash.finish();
                } else {
                    this.splash.runOnUiThread(new SplashNetworkErrorRunnable(this));
                }
            }
        }
    }
}
