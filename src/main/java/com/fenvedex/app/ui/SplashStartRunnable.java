package com.fenvedex.app.ui;

/**
 * Does nothing when run.
 */
class EmptyRunnable implements Runnable {
    final Splash splash;

    EmptyRunnable(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
    }
}
