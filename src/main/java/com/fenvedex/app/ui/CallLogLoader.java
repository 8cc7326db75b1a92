/*
 * Loads call logs over HTTP on a background thread and binds them to the call-log list.
 * doInBackground fetches the first URL's body as a string. onPostExecute parses it with
 * CallLogsActivity.parseCallLogs into the static callLogs, then sets a SimpleAdapter or clears the
 * list. The static refreshPending flag is true from the start of the fetch until display ends.
 */
package com.fenvedex.app.ui;

import android.os.AsyncTask;
import android.widget.SimpleAdapter;

import com.fenvedex.app.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CallLogLoader extends AsyncTask {

	final CallLogsActivity owner;

	public CallLogLoader(CallLogsActivity activity) {
		super();
		owner = activity;
	}

	/**
	 * Returns the body, decoded with the platform default charset, only for status 200. Any other
	 * status or any exception leaves the result null.
	 */
	protected String fetchContent(String urls[]) {
		CallLogsActivity.refreshPending = true;
		HttpClient httpclient = new DefaultHttpClient();
		String result = null;
		try {
			HttpGet httpget=new HttpGet(urls[0]);
			HttpResponse httpresponse = httpclient.execute(httpget);
			StatusLine statusline = httpresponse.getStatusLine();
			if (statusline.getStatusCode() == 200) {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				httpresponse.getEntity().writeTo(byteArrayOutputStream);
				byteArrayOutputStream.close();
				result = byteArrayOutputStream.toString();
			} else {
				// The entity stream is closed before throwing. The IOException is caught below, so
				// a non-200 reply also yields null.
				httpresponse.getEntity().getContent().close();
				throw new IOException(statusline.getReasonPhrase());
			}
		} catch (ClientProtocolException clientprotocolexception) {
		} catch (IOException ioexception) {
		} catch (Exception excep) {

		} finally {
			// The client is built anew for each call, and its connections are shut down on every
			// path, success or failure.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	protected void displayLogs(String result) {
		super.onPostExecute(result);
		CallLogsActivity.callLogs = CallLogsActivity.parseCallLogs(result);
		// A null or empty parse result clears the adapter, so rows from an earlier load are not
		// left showing.
		if (CallLogsActivity.callLogs != null && CallLogsActivity.callLogs.size() != 0) {

			// Binds the numberView, name and duration keys to the remote, date and duration text
			// views in that order, so the nameKey value appears in the date view.
			SimpleAdapter simpleadapter = new SimpleAdapter(owner.getApplicationContext(), CallLogsActivity.callLogs, R.layout.aa_calllog__item, new String[] { "numberView", CallLogsActivity.nameKey, CallLogsActivity.durationKey }, new int[] { R.id.textView_remote, R.id.textView_date, R.id.textView_duration });
			owner.setListAdapter(simpleadapter);
		} else {
			owner.setListAdapter(null);
		}
		CallLogsActivity.refreshPending = false;
	}

	@Override
	protected Object doInBackground(Object params[]) {
		return fetchContent((String[]) params);
	}

	@Override
	protected void onPostExecute(Object obj) {
		displayLogs((String) obj);
	}
}
