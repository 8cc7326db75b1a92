/*
 * Posted by SplashThread to the UI thread, where it shows the network warning on the splash
 * screen.
 */
package com.fenvedex.app.ui;

class SplashNetworkErrorRunnable implements Runnable {
    final SplashThread thread;

    SplashNetworkErrorRunnable(SplashThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        this.thread.splash.showWarning("Please make sure that your network is connected, if the problem persists contact the Support team");
    }
}
