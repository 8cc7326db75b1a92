/*
 * Settings screen for the SIP account with database id 1, showing brand pin, username, password
 * and phone fields, with cancel hidden and submit wired to SettingsDisconnectListener. Each resume
 * masks the password, refills the fields from the loaded profile, records tab number 3 and
 * recopies saved preference values into static Splash fields. attemptLogin and saveSettings follow
 * the same rules as on the login screen, and saveSettings also stores a web CDR URL. disconnect
 * stops registration through the static sipService and broadcasts an unregister request;
 * openHomeTab returns to HomeSIP.
 */
package com.fenvedex.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvedex.app.R;
import com.fenvedex.app.api.SipProfile;
import com.fenvedex.app.api.ISipService;
import com.fenvedex.app.account.AccountHelper;
import com.fenvedex.app.db.DBProvider;
import com.fenvedex.app.utils.AppLog;
import com.fenvedex.app.utils.AppPreferences;

public class Settings extends Activity {
	EditText passwordField;
	CheckBox showPasswordBox;
	Button submitButton;
	Button cancelButton;
	SipProfile sipProfile;
	InputMethodManager inputMethodManager;
	static boolean visible = false;
	private TextView versionLabel;
	static int registerResult = 0;
	private EditText brandPinField;
	private EditText usernameField;
	private EditText phoneField;
	AppPreferences appPrefs;
	/**
	 * disconnect uses this static service, while saveSettings uses HomeSIP.sipService; disconnect
	 * skips the remote call when this one is null.
	 */
	public static ISipService sipService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_tab);
		visible = true;
		appPrefs = new AppPreferences(getApplicationContext());
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		TextView actionLabel = (TextView) findViewById(R.id.login);
		actionLabel.setText("SETTINGS");
		brandPinField = (EditText) findViewById(R.id.brandpin);
		usernameField = (EditText) findViewById(R.id.screen_identity_editText_impi);
		phoneField = (EditText) findViewById(R.id.screen_identity_editText_phone);
		passwordField = (EditText) findViewById(R.id.screen_identity_editText_password);
		showPasswordBox = (CheckBox) findViewById(R.id.screen_identity_checkBox_showPassword);
		versionLabel = (TextView) findViewById(R.id.version);
		submitButton = (Button) findViewById(R.id.screen_identity_btnsubmit);
		cancelButton = (Button) findViewById(R.id.screen_identity_btncancel);
		// INVISIBLE keeps the button's space in the layout, unlike GONE.
		cancelButton.setVisibility(View.INVISIBLE);
		// Loaded once here. onResume refills the fields from this same object, which saveSettings
		// updates, so saved values show on the next resume without a reload.
		sipProfile = SipProfile.getProfileFromDbId(this, 1, DBProvider.ACCOUNT_PROJECTION);
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionLabel.setText("Version:" + pinfo.versionName);
		}
		catch (Exception nm) {
		}
		showPasswordBox.setOnCheckedChangeListener(new SettingsPasswordToggleListener(this));
		submitButton.setOnClickListener(new SettingsDisconnectListener(this));
		String phoneValue = appPrefs.getString("phonevalue", "");
		phoneField.setText(phoneValue);
	}

	@Override
	protected void onResume() {
		visible = true;
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(usernameField.getWindowToken(), 0);
		}
		submitButton.setEnabled(true);
		// On each return to the screen the box is unchecked and the password masked again.
		showPasswordBox.setChecked(false);
		passwordField.setInputType(InputType.TYPE_CLASS_TEXT | 
				InputType.TYPE_TEXT_VARIATION_PASSWORD);
		AppPreferences appPref = new AppPreferences(getApplicationContext());
		appPref.putString("tab_num", "3");
		// The fields are refilled on every resume, so unsaved edits are replaced by the profile
		// values.
		if (sipProfile.id != -1) {
			loadSavedFields();
		} else {
			setHints();
		}
		// Copying on resume, not only on create, picks up preference changes made while this
		// screen was paused.
		opxmlPrefs = getApplicationContext().getSharedPreferences("opxmllink", Context.MODE_PRIVATE);
		methodPrefs = getApplicationContext().getSharedPreferences("method_name", Context.MODE_PRIVATE);
		keyPrefs = getApplicationContext().getSharedPreferences("key", Context.MODE_PRIVATE);
		countryPrefs = getApplicationContext().getSharedPreferences("counrtkey", Context.MODE_PRIVATE);
		carrierPrefs = getApplicationContext().getSharedPreferences("ispkey", Context.MODE_PRIVATE);
		imeiPrefs = getApplicationContext().getSharedPreferences("imeikey", Context.MODE_PRIVATE);
		versionPrefs = getApplicationContext().getSharedPreferences("versionkey", Context.MODE_PRIVATE);
		Splash.serverUrl = opxmlPrefs.getString("opxmllink", "");
		Splash.methodName = methodPrefs.getString("method_name", "");
		Splash.providerName = Splash.methodName;
		Splash.webKeyDefault = keyPrefs.getString("webkey", "").trim();
		Splash.countryKeyDefault = countryPrefs.getString("save_country_key", "").trim();
		Splash.carrierKeyDefault = carrierPrefs.getString("save_carrier_key", "").trim();
		Splash.imeiKeyDefault = imeiPrefs.getString("save_imei_key", "").trim();
		Splash.versionKeyDefault = versionPrefs.getString("save_version_key", "").trim();
		super.onResume();
	}

	private SharedPreferences opxmlPrefs;
	private SharedPreferences methodPrefs;
	private SharedPreferences keyPrefs;
	private SharedPreferences countryPrefs;
	private SharedPreferences carrierPrefs;
	private SharedPreferences imeiPrefs;
	private SharedPreferences versionPrefs;

	private void loadSavedFields() {
		// The brand pin field shows displayName, which saveSettings sets to the username, so after
		// a save it shows the username.
		brandPinField.setText(sipProfile.displayName);
		usernameField.setText(sipProfile.username);
		passwordField.setText(sipProfile.password);
		phoneField.setText(appPrefs.getString("phonevalue", ""));
	}

	private void setHints() {
		brandPinField.setHint("Enter BrandPin");
		usernameField.setHint("Enter Username");
		passwordField.setHint("Enter Password");
		phoneField.setHint("Enter Phone Number");
	}

	String username;
	String password;
	private String callerId;
	String accountId;

	/**
	 * Same checks as on the login screen: username and password are trimmed, blank values raise
	 * the first alert and inner spaces the second; the brand pin field is not read.
	 */
	@SuppressWarnings("deprecation")
	protected void attemptLogin() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		accountId = usernameField.getText().toString().trim();
		username = usernameField.getText().toString().trim();
		password = passwordField.getText().toString().trim();
		// saveSettings builds the account ID from this caller ID and the values set here, so it
		// must follow a successful call.
		callerId = prefs.getString("caller_id", "");
		if ((accountId.trim().length() == 0) || username.trim().length() == 0 || (password.length() == 0)) {
			AlertDialog alertDialog = new AlertDialog.Builder(Settings.this).create();
			alertDialog.setTitle("ALERT");
			alertDialog.setMessage(" Please enter the credentials ");
			alertDialog.show();
			return;
		} else {
			if (!accountId.contains(" ") && !username.contains(" ")) {
				SettingsRegisterTask register = new SettingsRegisterTask(this);
				register.execute();
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(Settings.this).create();
				alertDialog.setTitle("ALERT");
				alertDialog.setMessage("Please enter the valid credentials");
				alertDialog.show();
				return;
			}
		}
	}

	/**
	 * Besides also storing the web CDR URL untrimmed, this builds the profile as the login screen
	 * does. Blank ports and timers fall back to 2635, 4000, 1800 and 5, a non-numeric value throws
	 * NumberFormatException, and the account ID uses only the host part of sipServer.
	 */
	@SuppressWarnings("deprecation")
	protected void saveSettings() {
		appPrefs = new AppPreferences(getApplicationContext());
		appPrefs.putString("ptime", AccountHelper.ptime.trim());
		appPrefs.putString("vpn", AccountHelper.proxyStatus.trim());
		appPrefs.putString("newkey", AccountHelper.newKey.trim());
		appPrefs.putString("en_pref", AccountHelper.enablePrefix);
		appPrefs.putString("pref", AccountHelper.prefix.trim());
		appPrefs.putString("oldkey", AccountHelper.oldKey.trim());
		appPrefs.putString("webcdr", AccountHelper.webCdrUrl);
		System.out.println("webcdr" + AccountHelper.webCdrUrl);
		appPrefs.putString("phonevalue", phoneField.getText().toString());
		if (AccountHelper.sipPort != null && AccountHelper.sipPort.length() != 0) {
			appPrefs.putString("sprt", AccountHelper.sipPort.trim());
		} else {
			appPrefs.putString("sprt", "2635");
		}
		if (AccountHelper.rtpPort.trim() != null && AccountHelper.rtpPort.trim().length() != 0) {
			appPrefs.putString("rtrp", AccountHelper.rtpPort.trim());
			sipProfile.rtpPort = Integer.parseInt(AccountHelper.rtpPort.trim());
		} else {
			appPrefs.putString("rtrp", "4000");
			sipProfile.rtpPort = 4000;
		}
		sipProfile.displayName = username;
		sipProfile.username = username;
		sipProfile.password = password;
		if (AccountHelper.regTimeout.trim() != null && AccountHelper.regTimeout.trim().length() != 0) {
			appPrefs.putString("rereg", AccountHelper.regTimeout.trim());
			sipProfile.regTimeout = Integer.parseInt(AccountHelper.regTimeout.trim());
		} else {
			appPrefs.putString("rereg", "1800");
			sipProfile.regTimeout = 1800;
		}
		if (AccountHelper.keepAlive.trim() != null && AccountHelper.keepAlive.trim().length() != 0) {
			sipProfile.keepAliveInterval = Integer.parseInt(AccountHelper.keepAlive.trim());
		} else {
			sipProfile.keepAliveInterval = 5;
		}
		sipProfile.regUri = "sip:" + AccountHelper.sipServer.trim();
		String[] uriParts = sipProfile.regUri.split(":");
		sipProfile.accId = callerId + "<sip:" + Uri.encode(username) + "@" + uriParts[1].trim() + ">";
		sipProfile.realm = "*";
		sipProfile.scheme = "Digest";
		sipProfile.dataType = 0;
		sipProfile.transport = 0;
		if (AccountHelper.proxyStatus.trim().equalsIgnoreCase("on")) {
			sipProfile.proxies = new String[] {
				"sip:" + AccountHelper.proxyAddress.trim()
			};
		} else {
			sipProfile.proxies = null;
		}
		// The service is refreshed only for an existing profile while HomeSIP holds a bound
		// service; the profile is written first, so that the reload registers the new settings.
		if (sipProfile.id != -1 && HomeSIP.sipService != null) {
			// Without an existing profile or a bound service, the provider is not updated, though
			// the preference values above are already saved.
			getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, sipProfile.id), sipProfile.getContentValues(), null, null);
			try {
				HomeSIP.sipService.setAccountRegistration(1, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			try {
				HomeSIP.sipService.reloadAccounts();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		// Back is handed to the parent activity, so this screen must run embedded in one;
		// getParent() returns null otherwise.
		super.getParent().onBackPressed();
	}

	/**
	 * The unregister broadcast, which names HomeSIP as the outgoing activity, is sent and the
	 * screen finishes even when no service is held.
	 */
	final void disconnect() {
		AppLog.debug("HomeSIP", "True disconnection...");
		if (sipService != null) {
			try {
				sipService.setAccountRegistration(1, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		Intent killIntent = new Intent("com.fenvedex.app.service.ACTION_OUTGOING_UNREGISTER");
		killIntent.putExtra("outgoing_activity", new ComponentName(this, HomeSIP.class));
		sendBroadcast(killIntent);
		this.finish();
	}

	/**
	 * Records tab 1 before opening HomeSIP with CLEAR_TOP. Hiding the balance view can throw, for
	 * example when the view is null, and that exception is ignored. Unlike Login.launchHome, this
	 * does not finish the screen.
	 */
	final void openHomeTab() {
		appPrefs.putString("set_tab", "1");
		try {
			Dialerpage.balanceView.setVisibility(View.INVISIBLE);
		} catch (Exception msg) {}
		Intent i = new Intent(this, HomeSIP.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
}
