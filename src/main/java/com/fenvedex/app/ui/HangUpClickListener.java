package com.fenvedex.app.ui;

import android.content.Context;
import android.os.RemoteException;
import android.view.View;

import java.io.FileOutputStream;

/**
 * Hangs up the current call, schedules the activity to quit and clears notification id 2.
 */
class HangUpClickListener implements View.OnClickListener {
    final InCallActivity22 activity;

    HangUpClickListener(InCallActivity22 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Without a service the hangup is skipped, yet the quit, the notification cancel and the
        // flag reset still run.
        if (activity.sipService != null) {
            try {
                activity.sipService.hangup(activity.currentSession.getCallId(), 0);
            } catch (RemoteException re) {
                re.printStackTrace();
            }
        }
        activity.userHungUp = true;
        activity.quitCall();
        activity.notificationManager.cancel(2);
        // Reset the in-call flag file
        try {
            // MODE_PRIVATE overwrites the file, so after this it holds a single zero byte, which
            // the settings screen reads as "no call".
            FileOutputStream fOut = activity.openFileOutput("abc.txt", Context.MODE_PRIVATE);
            fOut.write(0);
            fOut.close();
        } catch (Exception e) {
        }
    }
}
