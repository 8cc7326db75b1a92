package com.fenvedex.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenvedex.app.R;
import com.fenvedex.app.utils.AppPreferences;

/**
 * Exit tab: each time it shows, asks whether to quit; cancel returns to the tab shown before.
 */
public class Exit_app1 extends Activity {
    ExitDialog dialog;
    AppPreferences prefs;
    /**
     * The tab that cancel goes back to. It is re-read on every resume because another tab may have
     * shown in the meantime. It defaults to 1, the dialer.
     */
    int returnTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new AppPreferences(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The other tabs record themselves under "tab_num" when they show; this one does not.
        returnTab = Integer.parseInt(prefs.getString("tab_num", "1"));
        String message = HomeSIP.callRunning(this) ? "Please disconnect the call first" : "Do you want to exit?";
        // A dialog needs the host's window when this screen runs inside the tab host.
        dialog = new ExitDialog(this, getParent() == null ? this : getParent());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        // Only the two buttons close the dialog, so the user always makes a choice.
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.tv_alert_title)).setText(message);
        ((Button) dialog.findViewById(R.id.btn_alert_ok)).setOnClickListener(new ExitDialogClickListener(this, message));
        ((Button) dialog.findViewById(R.id.btn_alert_cancel)).setOnClickListener(new ExitCancelListener(this));
        dialog.show();
    }

    void exitApp() {
        // The dialog is dismissed before this activity finishes, so its window is not left
        // attached to a finished activity.
        dialog.dismiss();
        HomeSIP.getInstance().quitApp();
        finish();
    }
}
