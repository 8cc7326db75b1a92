/*
 * OK button of the settings alert dialog, whose action depends on the text of the message it was
 * built with.
 */
package com.fenvedex.app.ui;

import android.app.Dialog;
import android.view.View;

class AlertOkListener implements View.OnClickListener {
    final SettingsDisconnectListener parent;
    private final String msg;
    private final Dialog dialog;

    AlertOkListener(SettingsDisconnectListener parent, String msg, Dialog dialog) {
        this.parent = parent;
        this.msg = msg;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The call-in-progress alert starts with "Please", so OK only closes it; any other message
        // sets has_been_quit and disconnects settings.
        if (msg.startsWith("Please")) {
            dialog.dismiss();
        } else {
            parent.settings.appPrefs.putBoolean("has_been_quit", true);
            parent.settings.disconnect();
        }
    }
}
