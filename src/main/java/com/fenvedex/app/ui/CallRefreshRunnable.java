/*
 * Runnable that, when run, tells the in-call activity's controller to refresh.
 */
package com.fenvedex.app.ui;

class CallRefreshRunnable
        implements Runnable {
    final InCallActivity22 activity;

    CallRefreshRunnable(InCallActivity22 activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.inCallController.refresh();
    }
}
