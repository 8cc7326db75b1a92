/*
 * AsyncTask whose background step returns null and whose post-execute step hands the list update
 * to CallLogListUpdater on the activity's UI thread, so the list shows whatever
 * CallLogsActivity.callLogs already holds.
 */
package com.fenvedex.app.ui;

import android.os.AsyncTask;

class CallLogLoadTask extends AsyncTask<String, String, String> {
    final CallLogsActivity activity;

    CallLogLoadTask(CallLogsActivity activity) {
        this.activity = activity;
    }

    protected String loadLogs(String... params) {
        return null;
    }

    protected void onLogsLoaded(String result) {
        super.onPostExecute(result);

        activity.runOnUiThread(new CallLogListUpdater(this));
    }

    @Override
    protected String doInBackground(String... params) {
        return loadLogs(params);
    }

    protected void onPostExecute(String result) {
        onLogsLoaded(result);
    }
}
