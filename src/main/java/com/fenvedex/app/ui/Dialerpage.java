/*
 * Runs the keypad tab: it builds a number in an EditText from key presses, fills it from a picked
 * contact or the number preference, and places a SIP call through HomeSIP.sipService. Other
 * screens share state with it through statics. placeCall sets HomeSIP.callMade, which
 * CallLogsActivity reads to fetch remote call records, and RegistrationState.statusText must read
 * Registered before a call is placed. onCreate stores header and footer text, sizes the digit and
 * letter fonts from the screen width, and wires every key to the same click listener. onResume
 * clears the field, may refresh the balance and writes tab_num 1.
 */
package com.fenvedex.app.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvedex.app.R;
import com.fenvedex.app.account.AccountHelper;
import com.fenvedex.app.utils.AppLog;
import com.fenvedex.app.utils.AppPreferences;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class Dialerpage extends Activity {
	public static String headerText;
	public static String balance;
	public static RegistrationState accountChooser;
	public static boolean callPending = false;
	public static EditText numberField;
	public static TextView balanceView;
	public static TextView footerView;
	public static TextView headerView;
	private SharedPreferences sharedPrefs;
	public static boolean keypadActive = false;
	private InputMethodManager inputManager;
	
	AppPreferences prefs;
	
	/**
	 * Returns without doing anything when the service is not set or the cleaned number is empty.
	 */
	private void placeCall(Bundle extras) {

		if (HomeSIP.sipService == null)
			return;

		// Spaces, +, comma, # and * are removed before dialing, so "+1 555*2#" becomes "15552".
		String target = numberField.getText().toString().trim()
				.replace(" ", "").replace("+", "").replace(",", "").replace("#", "").replace("*", "");

		if (TextUtils.isEmpty(target))
			return;
		
		// The field is cleared before the registration check, so the typed number is gone even
		// when the Please Register toast is shown.
		numberField.getText().clear();		
		// Registration is judged by comparing the shared status label's text with the exact string
		// Registered.
		if(RegistrationState.statusText.getText().equals("Registered")) {
		try {	   	
			// callMade is set before makeCall, so it stays true even when the remote call throws.
			HomeSIP.callMade = true;	
			HomeSIP.sipService.makeCall( target, 
			          1, extras );
		} catch (RemoteException e) {
			AppLog.error( "DialerFragment", 				
					  "Service can't be called to make the call" );
		}
		} else {
		Toast.makeText(getApplicationContext(),"Please Register",Toast.LENGTH_SHORT).show();
		}	
	}

	void insertDigit( 
   		  String digit ) {
   	
   	  // Input is ignored once the field holds more than 24 characters, so at most 25 characters
   	  // can be entered this way.
   	  if(numberField.getText().toString().length()>24) {
   	  
   	  } else {
		// The digit goes in at the cursor, not at the end, and the cursor then moves past it: text
		// 1234 with the cursor at 2 and digit 9 gives 12934 with the cursor at 3.
		int 
		pos = numberField.getSelectionStart();
		StringBuffer number = 
		  new StringBuffer( numberField.getText().
				            toString() );
   	
		number.insert(pos, digit);				
		numberField.setText( number.toString() );
		numberField.setSelection(pos + 1); 
   	   	  }
	} // insertDigit()
	
	
	private void refreshBalance() {
		// SipProfileLoader runs on its own thread, so the profile load does not block the UI
		// thread.
		Thread
		worker = new Thread(
                    new SipProfileLoader(this) );

		worker.start();
	
	} // refreshBalance

		
	public void dialFromKeypad() {		
		// Marks the call as started from the keypad in HomeSIP, then places it with no extras.
		HomeSIP.dialedFromKeypad = true;	
		placeCall( null );	
	} // dialFromKeypad()

	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    String contactNumber = "";

	    switch (requestCode) 
		{

	    // Request code 0 returns a contact URI. For each contact row, the phone rows are scanned
	    // and the last number wins.
	    case 0:
			if (resultCode == RESULT_OK) 
				{

				Uri contactData = data.getData();
				Cursor cur = managedQuery(contactData, null, null, null, null);

				while (cur.moveToNext()) {

					String id = cur.getString(cur.getColumnIndex(Contacts._ID));
					cur.getString(cur.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
					String hasPhone = cur.getString(cur.getColumnIndex(
					                Contacts.HAS_PHONE_NUMBER));
					// A HAS_PHONE_NUMBER other than 1 skips the phone query, so contactNumber
					// keeps its previous value, which is empty for the first contact row.
					if (Boolean.parseBoolean(hasPhone
							.equalsIgnoreCase("1") ? "true" : "false")) {
					
						Cursor pCur = getContentResolver().query(
								Phone.CONTENT_URI,
								null,
								Phone.CONTACT_ID + " = ?",
								new String[] { id }, null);
						while (pCur.moveToNext()) {
							contactNumber = 
							   pCur.getString(pCur.getColumnIndex(
							                          Phone.NUMBER));
						}
						pCur.close();
						
					}
					String toNumber = contactNumber;

					// Strips + ( / ) N , . * ; # and -, but keeps spaces: "+1 (555) 123-4567"
					// becomes "1 555 1234567".
					toNumber = toNumber.replace("+", "");
					toNumber = toNumber.replace("(","");
					toNumber = toNumber.replace("/","");
					toNumber = toNumber.replace(")","");
					toNumber = toNumber.replace("N","");
					toNumber = toNumber.replace(",","");
					toNumber = toNumber.replace(".","");
					toNumber = toNumber.replace("*","");
					toNumber = toNumber.replace(";","");
					toNumber = toNumber.replace("#","");
					toNumber = toNumber.replace("-","");
		
					numberField.setText(toNumber);	
					numberField.setFocusable(true);
					numberField.setSelection(numberField.getText().length());
				}
				}
		    	break;
	    }
	}
	
	
	@Override
	public void onBackPressed() {
		// The hosting activity handles back navigation, so this activity does not finish itself.
		Activity parentActivity = this.getParent();
		parentActivity.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.aa_dialer);
		balanceView = (TextView) findViewById(R.id.balance);
		footerView = (TextView) findViewById(R.id.footer);
		headerView = (TextView) findViewById(R.id.AppHeader);
		inputManager = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );

		sharedPrefs = getApplicationContext().getSharedPreferences("headerkey", Context.MODE_PRIVATE);
		// This second call replaces the first, so header and footer are both stored in and read
		// from the footerkey preferences file.
		sharedPrefs = getApplicationContext().getSharedPreferences("footerkey", Context.MODE_PRIVATE);

		//header
		String WAheader = AccountHelper.header;
		// Only non-empty text from AccountHelper overwrites the stored header, and the footer
		// below follows the same rule; empty text keeps what was saved earlier.
		if (WAheader.length() == 0 || WAheader.equals(null)) {
		}
		else
		{
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("header",WAheader);
			editor.commit();
		}

		//footer
		String WAfooter = AccountHelper.footer;
		if (WAfooter.length() == 0 || WAfooter.equals(null)) {
		}
		else
		{
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("footer",WAfooter);
			editor.commit();
		}

		headerView.setText(sharedPrefs.getString("header", "").trim());
		footerView.setText(sharedPrefs.getString("footer", "").trim());
	
		prefs = new AppPreferences(this);
		balance = prefs.getString("balance", "");
	
	accountChooser =(RegistrationState)findViewById(R.id.accountChooserButton);
		numberField = (EditText) findViewById(R.id.screen_tab_dialer_editText_number);
		// With no focus in either mode the soft keyboard does not edit the field, and its text
		// changes only through setText calls.
		numberField.setFocusable(false);
		numberField.setFocusableInTouchMode(false);
		
		numberField.addTextChangedListener( new DialerTextWatcher(this) );

		// digit font size for the screen width
		float f = 38;
		try
		{
			 int width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
			 // Only widths of exactly 480, 320 or 240 pixels change the digit size; every other
			 // width keeps 38.
			 if(width==480)
			 f = 30;
			 else if(width==320)
			 f = 24;
			 else if(width==240)
			 f = 18;
		}
		catch(Exception e)
		{}

		// letter font size for the screen width
		float f2 = 18;
	try
	{
		 int width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		 // The letter line follows the same width rule with 18, 14 or 12, and 18 for every other
		 // width.
		 if(width==480)
		 f2 = 18;
		 else if(width==320)
		 f2 = 14;
		 else if(width==240)
		 f2 = 12;
		 else
		 f2 = 18;
	}
	catch(Exception e)
	{}
	
			// Each key gets its own int code: 0 to 9 for the digits, 10 and 11 for star and sharp,
			// and 13 to 15 for the three image buttons. The delete key also gets the long-click
			// listener.
			DialerButtons.setupTextButtonById( this,
					R.id.screen_tab_dialer_button_0, "0", "", 0, keyClickListener,f,f2);
		DialerButtons.setupTextButtonById( this,
					R.id.screen_tab_dialer_button_1, "1", "", 1, keyClickListener,f,f2);
		DialerButtons.setupTextButtonById( this,
					R.id.screen_tab_dialer_button_2, "2", "ABC", 2, keyClickListener,f,f2);
		DialerButtons.setupTextButtonById( this,
					R.id.screen_tab_dialer_button_3, "3", "DEF", 3, keyClickListener,f,f2);
		DialerButtons.setupTextButtonById( this,
					R.id.screen_tab_dialer_button_4, "4", " GHI", 4, keyClickListener,f,f2);
		DialerButtons.setupTextButtonById( this,
					R.id.screen_tab_dialer_button_5, "5", "JKL", 5, keyClickListener,f,f2);
		DialerButtons.setupTextButtonById( this,
					R.id.screen_tab_dialer_button_6, "6", "MNO", 6, keyClickListener,f,f2);
		DialerButtons.setupTextButtonById( this,
					R.id.screen_tab_dialer_button_7, "7", "PQRS", 7, keyClickListener,f,f2);
		DialerButtons.setupTextButtonById( this,
					R.id.screen_tab_dialer_button_8, "8", "TUV", 8, keyClickListener,f,f2);
		DialerButtons.setupTextButtonById( this,
					R.id.screen_tab_dialer_button_9, "9", "WXYZ", 9, keyClickListener,f,f2);
		DialerButtons.setupTextButtonById( this,
					R.id.screen_tab_dialer_button_star, "*", "", 10, keyClickListener,f,f2);
		DialerButtons.setupTextButtonById( this,
					R.id.screen_tab_dialer_button_sharp, "#", "", 11, keyClickListener,f,f2);

		DialerButtons.setupImageButton( this,
					R.id.screen_tab_dialer_button_audio, R.drawable.sel_keypad_call_icon, 13, keyClickListener);
		DialerButtons.setupImageButton( this,
					R.id.screen_tab_dialer_button_video,R.drawable.sel_keypad_add_contact,14,keyClickListener);
	DialerButtons.setupImageButtonLongClick( this, R.id.screen_tab_dialer_button_del, R.drawable.sel_keypad_clear, 
		          15,  keyClickListener, 
		          deleteLongClickListener);	
		
	} 


	/**
	 * Field initializers run before onCreate, so both listeners already exist when the buttons are
	 * set up.
	 */
	private final View.OnClickListener keyClickListener =
				new DialpadKeyListener(this);

	private final View.OnLongClickListener deleteLongClickListener =
			   new DialpadLongClickListener(this);
	
	
	@Override
	public void onResume() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onResume();
		// The field is cleared on every resume, before any number from preferences is filled in.
		numberField.setText("");
		keypadActive = false;
		// The balance refreshes only after an ended call, once: registration must read Registered,
		// HomeSIP.inCall must be false, and call_ended is reset so the next resume skips it.
		if (RegistrationState.statusText.getText().equals(
				"Registered") && !HomeSIP.inCall && prefs.getBoolean("call_ended", false) ) {
			prefs.putBoolean("call_ended", false);
			refreshBalance();
			balanceView.setText(AccountHelper.balance);
		} // if
		
		if(inputManager!=null)
			inputManager.hideSoftInputFromWindow(numberField.getWindowToken(), 0);
		
		// A number passed through the number preference (any value except the text null) has ( / )
		// N . ; and - removed and is shown with the cursor at the end. The preference is then
		// reset to null so the number is used once. Unlike the contact path, +, comma, * and # are
		// kept here.
		AppPreferences prefs = new AppPreferences(getApplicationContext());
		String number = prefs.getString("number", "null");
		if(number.equals("null")) {
		} else {
			numberField.setText(number.replace("(","").replace("/","").replace(")","").replace("N","").replace(".","").replace(";","").replace("-",""));	
			numberField.setSelection(numberField.getText().toString().length());
			prefs.putString("number", "null" );
		}
		// Records this keypad tab as current; CallLogsActivity writes 0 to the same key.
		prefs.putString("tab_num", "1");
	}
}
