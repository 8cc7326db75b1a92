package com.fenvedex.app.ui;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvedex.app.R;

import java.io.FileInputStream;

/**
 * Logs out, but first checks the in-call flag file and warns instead if a call is running.
 */
class SettingsDisconnectListener implements View.OnClickListener {
    final Settings settings;

    SettingsDisconnectListener(Settings settings) {
        this.settings = settings;
    }

    private void showAlert(String msg) {
        Dialog dialog = new Dialog(this.settings);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);

        TextView textView = (TextView) dialog.findViewById(R.id.tv_alert_title);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_alert_ok);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_alert_cancel);

        textView.setText(msg);

        btn_ok.setOnClickListener(new AlertOkListener(this, msg, dialog));
        btn_cancel.setOnClickListener(new AlertCancelListener(this, dialog));
        dialog.show();
    }

    public void onClick(View v) {
        // abc.txt holds a non-zero byte while a call is in progress
        int callStatus = 0;
        try {
            FileInputStream fOut = this.settings.openFileInput("abc.txt");
            callStatus = fOut.read();
            fOut.close();
        } catch (Exception e) {
        }

        // -1 means an empty file, and a missing file leaves the value at 0. Both count as no
        // active call; only then do the preference and the static flags change.
        if ((callStatus == 0) || (callStatus == -1)) {
            settings.appPrefs.putBoolean("registered", false);

            HomeSIP.loggingOut = true;
            Login.visible = true;
            this.settings.attemptLogin();
        } else {
            // The message starts with "Please", so the OK listener will only close the dialog.
            showAlert("Please disconnect the call first");
        }

        if (this.settings.inputMethodManager != null) {
            this.settings.inputMethodManager.hideSoftInputFromWindow(this.settings.passwordField.getWindowToken(), 0);
        }
    }
}
