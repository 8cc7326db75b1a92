/*
 * Timer task that, when its timer fires, logs the event and finishes the in-call activity.
 */
package com.fenvedex.app.ui;

import com.fenvedex.app.utils.AppLog;

import java.util.TimerTask;

class QuitActivityTask extends TimerTask {
    final InCallActivity22 activity;

    QuitActivityTask(InCallActivity22 activity) {
        this.activity = activity;
    }

    public void run() {
        AppLog.debug("InCallActivity", "Run quit timer");
        activity.finish();
    }
}
