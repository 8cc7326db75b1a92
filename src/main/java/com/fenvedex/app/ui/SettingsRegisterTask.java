/*
 * Runs the settings screen's registration on a worker thread. onPreExecute disables the submit
 * button, clears AccountHelper.lastResponse, reloads the profile with database id 1 and shows a
 * progress dialog. The background step sends the account id, username and password, and the
 * post-execute step reacts to the stored code. Unlike the login task, success enables the submit
 * button again and opens the home tab, and failure alerts depend on Settings.visible.
 */
package com.fenvedex.app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.fenvedex.app.account.AccountHelper;
import com.fenvedex.app.api.SipProfile;
import com.fenvedex.app.db.DBProvider;

/**
 * Registers from the settings screen. Its flow matches LoginRegisterTask but stores the result
 * code in Settings.registerResult.
 */
class SettingsRegisterTask extends AsyncTask<Void, Void, Void> {
    private ProgressDialog progressDialog;
    final Settings settings;

    SettingsRegisterTask(Settings settings) {
        this.settings = settings;
    }

    protected Void doRegistration(Void... params) {
        try {
            Splash.stage = 11;
            // Any exception, such as a reply without a code, counts as code 3, as an IO failure
            // does.
            Settings.registerResult = AccountHelper.register(Splash.serverUrl, this.settings.accountId, this.settings.username, this.settings.password);
        } catch (Exception e) {
            Settings.registerResult = 3;
            System.out.println("Exception in registering the account");
        }
        return null;
    }

    protected void onRegistered(Void result) {
        // Code 5 is success: settings are saved before the profile is written, which updates the
        // existing row or inserts a new one when the id is -1.
        if (Settings.registerResult == 5) {
            this.settings.saveSettings();

            if (this.settings.sipProfile.id != -1L) {
                this.settings.getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, this.settings.sipProfile.id), this.settings.sipProfile.getContentValues(), null, null);
            } else {
                this.settings.getContentResolver().insert(SipProfile.ACCOUNT_URI, this.settings.sipProfile.getContentValues());
            }

            // Only success and the alert branch enable the button again; a failure with code 111,
            // or one while the screen is not visible, leaves it disabled.
            this.settings.submitButton.setEnabled(true);

            this.settings.openHomeTab();

            progressDialog.dismiss();
            progressDialog.dismiss();
        } else if ((Settings.visible) && (Settings.registerResult != 111)) {
            String msgstr = "Wrong Dialer";

            if (Settings.registerResult == 2)
                msgstr = "Inactive Dialer";
            else if (Settings.registerResult == 3)
                msgstr = "Please check your network connection is ON and contact support team for more information";
            this.settings.submitButton.setEnabled(true);
            new AlertDialog.Builder(this.settings).setTitle("ALERT").setMessage(msgstr).show();

            // The dismiss is wrapped so that an exception from it does not end the callback early.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    protected void onPreExecute() {
        ConnectivityManager cm = (ConnectivityManager) this.settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connection flags of the mobile and Wi-Fi networks are not used.
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A device without a mobile radio has no mobile network info.
        boolean isMobileConnected = netInfo != null && netInfo.isConnectedOrConnecting();
        boolean isWifiConnected = wifiInfo.isConnectedOrConnecting();

        this.settings.submitButton.setEnabled(false);
        AccountHelper.lastResponse = "";
        this.settings.sipProfile = SipProfile.getProfileFromDbId(this.settings, 1L, DBProvider.ACCOUNT_PROJECTION);

        // Indeterminate and cancelable, so the user can close it before the result arrives.
        this.progressDialog = ProgressDialog.show(this.settings, null, "Registering ...", true, true);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return doRegistration(params);
    }

    protected void onPostExecute(Void result) {
        onRegistered(result);
    }
}
