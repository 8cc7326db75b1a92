/*
 * Shows a yes/no dialog that asks the user to confirm a ZRTP SAS string for one call, and acts as
 * that dialog's button listener. run() builds and shows the dialog with this object handling both
 * buttons. A positive answer reports the SAS as verified to the SIP service for the stored call
 * id.
 */
package com.fenvedex.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.RemoteException;

import com.fenvedex.app.R;
import com.fenvedex.app.api.SipCallSession;
import com.fenvedex.app.utils.AppLog;

class ZrtpConfirmDialogListener
        implements DialogInterface.OnClickListener, Runnable {
    private SipCallSession session;
    private String sas;
    final InCallActivity22 activity;

    public ZrtpConfirmDialogListener(InCallActivity22 activity, SipCallSession call, String sas) {
        this.activity = activity;
        this.session = call;
        this.sas = sas;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            AppLog.debug("InCallActivity", "ZRTP confirmed");
            if (this.activity.sipService != null) {
                try {
                    // A RemoteException is logged, and the dialog is still dismissed.
                    this.activity.sipService.zrtpSasVerified(this.session.getCallId());
                } catch (RemoteException e) {
                    AppLog.error("InCallActivity", "Error while calling service", e);
                }
                // The dialog is dismissed only when the service is bound; with no service, Yes
                // leaves it open.
                dialog.dismiss();
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();
        }
    }

    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        Resources r = activity.getResources();

        builder.setTitle("ZRTP supported by remote party");
        builder.setMessage("Do you confirm the SAS : " + this.sas);

        builder.setPositiveButton(r.getString(R.string.yes), this);
        builder.setNegativeButton(r.getString(R.string.no), this);
        AlertDialog dialog = builder.create();

        dialog.show();
    }
}
