/*
 * Shows the call history for one phone number, filtered by call type, with the contact's name as
 * the header. The number comes from the intent extra STRING_NUMBER or from saved state and is
 * written to the call_history_number preference. onCreate and every onResume then read it back
 * from that preference, so the preference, not the intent, decides what loadHistory shows.
 * loadHistory reads rows from CallLogDatabase and keeps those whose number column matches exactly.
 * It maps each to a list row with relative date, formatted duration and type icon, and binds the
 * rows with a SimpleAdapter.
 */
package com.fenvedex.app.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.text.format.DateUtils;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenvedex.app.R;
import com.fenvedex.app.db.CallLogDatabase;
import com.fenvedex.app.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class CallLogs_historyActivity extends Activity {

	ArrayList rows;

	String number, callType, displayName;
	CallLogDatabase database;
	private RegistrationState accountChooser;
	LinearLayout itemLayout;
	TextView headerText;
	Button callButton;
	private AppPreferences prefs;
	public static boolean reloadNeeded = false;

	ListView historyList;
	ArrayList listItems = new ArrayList();
	Bundle extras;

	/**
	 * Splits seconds into whole minutes and remaining seconds: 135 gives min 2 and sec 15, while
	 * 45 gives min 0 and sec 45. The display pattern comes from the callDetailsDurationFormat
	 * string resource.
	 */
	private String formatDuration(long duration) {
		long min = 0, sec = 0;

		if (duration >= 60) {
			min = duration / 60;
			sec = duration - 60 * min;
		} else
			sec = duration;

		Context applicationContext = getApplicationContext();
		return applicationContext.getString(R.string.callDetailsDurationFormat,
				min, sec);
	}

	/**
	 * Returns the name from the first matching contact row, or the number itself when nothing
	 * matches.
	 */
	public static String lookupContactName(String number, Context applicationContext) {
		Uri lookupUri = Contacts.Phones.CONTENT_FILTER_URL;
		String[] mPhoneNumberProjection = { "name" };
		// prefer the ContactsContract phone lookup where the platform has it
		try 
		{
			// Reflection selects ContactsContract.PhoneLookup and its display_name column when
			// that class and field exist. Otherwise the exception is swallowed and the older
			// Contacts.Phones filter URL with the name column is used.
			Class cls = Class.forName("android.provider.ContactsContract$PhoneLookup");
			lookupUri = (Uri) cls.getField("CONTENT_FILTER_URI").get(lookupUri);
			mPhoneNumberProjection = new String[] { "display_name" };
		} // try
		catch (Exception e) 
		{}
		// The number is URI-encoded before being appended, so characters such as + or # stay part
		// of the path segment.
		Uri contactUri = Uri.withAppendedPath(lookupUri, Uri.encode(number));
		Cursor c = applicationContext.getContentResolver().query(contactUri, mPhoneNumberProjection, null, null, null);
		String name = c.moveToFirst() ? c.getString(0) : number;
		c.close();
		return name;
	}

	private void loadHistory(String number) {

		// listItems is a field that outlives each load, so it is cleared first; without this every
		// onResume would append the same calls again.
		listItems.clear();
		rows.clear();
		// The database stays open only for this load and is closed after the adapter is set.
		database.open();
		ArrayList calls = database.getCallLogs(number);

		for (int i = 0; i < calls.size(); i++) {
			// Each row is a list indexed by column: 1 is the number, 2 the timestamp in
			// milliseconds, 3 the duration in seconds and 4 the type code.
			ArrayList row = (ArrayList) calls.get(i);
			HashMap item = new HashMap();
			// Rows whose stored number text differs in any character are skipped, even though
			// getCallLogs was queried with this number.
			if (row.get(1).toString().equals(number)) {
				String type = row.get(4).toString();
				String number_temp = row.get(1).toString();
				String date_int_str = row.get(2).toString();
				String dur_sec_str = row.get(3).toString();
				// Formats the time relative to now at minute resolution and abbreviated, so a call
				// from three minutes earlier reads as elapsed minutes instead of a clock time.
				CharSequence date = DateUtils.getRelativeTimeSpanString(Long
						.parseLong(date_int_str), System.currentTimeMillis(),
						DateUtils.MINUTE_IN_MILLIS,
						DateUtils.FORMAT_ABBREV_RELATIVE);

				String duration = formatDuration(Long.parseLong(dur_sec_str));

				item.put("nameView", number_temp);
				item.put("dateView", date + "");
				item.put("smsView", duration);
				item.put("numberView", row.get(1).toString());

				// Type codes 1, 2 and 3 choose the incoming, outgoing and missed icons; any other
				// code leaves typeView absent from the row.
				if (type.equals("1"))
					item.put("typeView", Integer
							.toString(android.R.drawable.sym_call_incoming));
				else if (type.equals("2"))
					item.put("typeView", Integer
							.toString(android.R.drawable.sym_call_outgoing));
				else if (type.equals("3"))
					item.put("typeView", Integer
							.toString(android.R.drawable.sym_call_missed));

				// "All", the default, shows every row, "Missed" shows only type 3, and any other
				// value shows nothing.
				if (callType.equals("All"))
					listItems.add(item);
				else if (callType.equals("Missed")&& type.equals("3"))
					listItems.add(item);
				

			}
		}

		// The key array and the view id array pair up by position, so nameView, which holds the
		// number, is shown in R.id.number.
		SimpleAdapter adapter = new SimpleAdapter(this, listItems,
				R.layout.aa_calllog__item, new String[] { "nameView",
						"dateView", "smsView", "numberView", "typeView" },
				new int[] { R.id.number, R.id.textView_date,
						R.id.textView_duration, R.id.textView_remote_number,
						R.id.image_calltype });
		historyList.setAdapter(adapter);

		database.close();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.aa_call_log_history);

		prefs = new AppPreferences(getApplicationContext());

		// A fresh launch reads extras, and missing extras or a missing STRING_CALLTYPE fall back
		// to All; on recreation both values come from onSaveInstanceState.
		if (savedInstanceState == null) {
			extras = getIntent().getExtras();
			if (extras == null) {
				number = null;
				callType = "All";

			} else {
				number = extras.getString("STRING_NUMBER");
				callType = extras.getString("STRING_CALLTYPE", "All");

			}
		} else {
			number = (String) savedInstanceState.getSerializable("STRING_NUMBER");
			callType = (String) savedInstanceState.getSerializable("STRING_CALLTYPE");
		}

		database = new CallLogDatabase(this);
		rows = new ArrayList();

		// A null or literal "null" number leaves the stored preference untouched, so the number
		// viewed previously is shown again.
		if (number == null || number.equals("null")) {
		} else {
			prefs.putString("call_history_number", number);
		}

		// If no number was ever stored, the text "null" is what gets looked up and loaded.
		number = prefs.getString("call_history_number", "null");
		// look up the contact name for this number
		displayName = lookupContactName(number, getApplicationContext());

		accountChooser = (RegistrationState) findViewById(R.id.accountChooserButton_callLog_history);
		itemLayout = (LinearLayout) findViewById(R.id.ll_callhistoryitem);
		headerText = (TextView) findViewById(R.id.call_history_text);
		headerText.setText(displayName);
		callButton = (Button) findViewById(R.id.btn_calllg_history_call);
		historyList = (ListView) findViewById(R.id.list_callloghistory);
		historyList.setVerticalFadingEdgeEnabled(true);
		callButton.setOnClickListener(new CallHistoryClickListener(this));

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("STRING_NUMBER", number);
		outState.putString("STRING_CALLTYPE", callType);
	}

	@Override
	public void onResume() {
		super.onResume();
		reloadNeeded = false;
		// Re-read on each resume so that a number stored while paused is picked up; the list is
		// rebuilt every time.
		number = new AppPreferences( 
		          getApplicationContext() ).getString( "call_history_number",
						"null" );
		loadHistory(number);
	}

}
