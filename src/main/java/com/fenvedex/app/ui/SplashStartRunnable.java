/*
 * Runnable tied to the splash screen whose run method does nothing.
 */
package com.fenvedex.app.ui;

class SplashStartRunnable implements Runnable {
    final Splash splash;

    SplashStartRunnable(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
    }
}
