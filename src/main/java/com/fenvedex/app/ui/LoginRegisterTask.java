/*
 * Registers the account from the login screen on a worker thread. onPreExecute disables the submit
 * button, clears the last server response, loads the stored profile with database id 1 and shows a
 * progress dialog. The background step stores the server's result code in the static
 * Login.registerResult, which is the only channel to the UI step. On code 5 the UI step saves and
 * persists the profile; on other codes it may show an alert.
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

class LoginRegisterTask extends AsyncTask<Void, Void, Void> {
    private ProgressDialog progressDialog;
    final Login login;

    LoginRegisterTask(Login login) {
        this.login = login;
    }

    protected Void doRegistration(Void... params) {
        try {
            Splash.stage = 11;
            // The result code goes into a static field. Any exception, such as a reply without a
            // code, counts as code 3, as an IO failure does.
            Login.registerResult = AccountHelper.register(Splash.serverUrl, login.userId, login.username, login.password);
        } catch (Exception e) {
            Login.registerResult = 3;
        }
        return null;
    }

    protected void onRegistered(Void result) {
        // Code 5 is success. Settings are saved first, then the profile row is updated when the
        // profile has an id, or inserted when the id is -1.
        if (Login.registerResult == 5) {
            login.saveSettings();

            if (this.login.sipProfile.id != -1L) {
                this.login.getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, this.login.sipProfile.id), this.login.sipProfile.getContentValues(), null, null);
            } else {
                this.login.getContentResolver().insert(SipProfile.ACCOUNT_URI, this.login.sipProfile.getContentValues());
            }

            // Home is launched only while Login.showing is set, and the dialog is dismissed either
            // way.
            if (Login.showing) {
                this.login.launchHome();

                progressDialog.dismiss();
            } else {
                progressDialog.dismiss();
            }
        } else if ((Login.showing) && (Login.registerResult != 111)) {
            String msgstr = "Wrong Dialer";

            if (Login.registerResult == 2)
                msgstr = "Inactive Dialer";
            else if (Login.registerResult == 3)
                msgstr = "Please check your network connection is ON and contact support team for more information";
            this.login.submitButton.setEnabled(true);
            new AlertDialog.Builder(this.login).setTitle("ALERT").setMessage(msgstr).show();

            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    protected void onPreExecute() {
        ConnectivityManager cm = (ConnectivityManager) this.login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connection flags computed from the mobile and Wi-Fi networks are not used.
        final NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        final NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A device without a mobile radio has no mobile network info.
        boolean isMobileConnected = netInfo != null && netInfo.isConnectedOrConnecting();
        boolean isWifiConnected = wifiInfo.isConnectedOrConnecting();

        this.login.submitButton.setEnabled(false);

        AccountHelper.lastResponse = "";
        this.login.sipProfile = SipProfile.getProfileFromDbId(this.login, 1L, DBProvider.ACCOUNT_PROJECTION);

        // Indeterminate and cancelable; onRegistered dismisses it.
        this.progressDialog = ProgressDialog.show(this.login, null, "Registering ...", true, true);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return doRegistration(params);
    }

    protected void onPostExecute(Void result) {
        onRegistered(result);
    }
}
