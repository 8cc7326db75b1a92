/*
 * Runnable for the UI thread that binds the static CallLogsActivity.callLogs list to the
 * activity's list view, or clears the adapter when that list is null or empty.
 */
package com.fenvedex.app.ui;

import android.widget.SimpleAdapter;

import com.fenvedex.app.R;

class CallLogListUpdater implements Runnable {
    final CallLogLoadTask task;

    CallLogListUpdater(CallLogLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if ((CallLogsActivity.callLogs != null) && (CallLogsActivity.callLogs.size() > 0)) {
            SimpleAdapter sA = new SimpleAdapter(task.activity.getApplicationContext(), CallLogsActivity.callLogs, R.layout.aa_calllog__item, new String[]{"numberView", CallLogsActivity.nameKey, CallLogsActivity.durationKey}, new int[]{R.id.textView_remote, R.id.textView_date, R.id.textView_duration});

            task.activity.setListAdapter(sA);
        } else {
            task.activity.setListAdapter(null);
        }

        // Cleared only after the adapter has been set or cleared, in both branches.
        CallLogsActivity.refreshPending = false;
    }
}
