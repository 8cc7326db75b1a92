/*
 * Cancel button of the settings alert dialog: a click only dismisses the dialog, and the parent
 * listener and the settings stay untouched.
 */
package com.fenvedex.app.ui;

import android.app.Dialog;
import android.view.View;

class AlertCancelListener implements View.OnClickListener {
    final SettingsDisconnectListener parent;
    private final Dialog dialog;

    AlertCancelListener(SettingsDisconnectListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
