/*
 * Collects a username, password and phone number for the SIP account stored under database id 1
 * and turns them into that account's saved settings. onCreate loads the profile, fills the fields
 * when it exists or shows hints otherwise, and copies values from several private preference files
 * into static fields on Splash. attemptLogin checks the credentials and starts a
 * LoginRegisterTask. saveSettings merges the static values on AccountHelper with the entered
 * credentials into app preferences and the profile. When the profile exists and HomeSIP holds a
 * bound service, the profile is written back and the service reloads its accounts.
 */
package com.fenvedex.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvedex.app.R;
import com.fenvedex.app.api.SipProfile;
import com.fenvedex.app.account.AccountHelper;
import com.fenvedex.app.db.DBProvider;
import com.fenvedex.app.utils.AppPreferences;

public class Login extends Activity {
	Button submitButton;
	Button cancelButton;
	EditText passwordField;
	CheckBox showPasswordBox;
	SipProfile sipProfile;
	TextView actionLabel;
	InputMethodManager inputMethodManager;
	/**
	 * Set by attemptLogin and read by saveSettings, so saveSettings must run after a successful
	 * attemptLogin; otherwise the profile gets null credentials.
	 */
	String password;
	String userId;
	String username;
	private String callerId;
	private EditText usernameField;
	private EditText phoneField;
	public static boolean visible = false;
	/**
	 * Static, so every Login instance shares it: set true in onCreate and onResume, and cleared
	 * only on back press.
	 */
	static boolean showing = false;
	private AppPreferences appPrefs;

	static int registerResult = 0;

	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);

		setContentView(R.layout.login);
		appPrefs = new AppPreferences(getApplicationContext());
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		TextView versionLabel = (TextView) findViewById(R.id.version);
		// If the package info cannot be read, the empty catch leaves the version label as the
		// layout defines it.
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionLabel.setText("Version:" + pinfo.versionName);
			versionLabel.setTextColor(Color.BLACK);
		}
		catch (Exception nm) {
		}
		showing = true;
		usernameField = (EditText) findViewById(R.id.screen_identity_editText_impi);
		passwordField = (EditText) findViewById(R.id.screen_identity_editText_password);
		phoneField = (EditText) findViewById(R.id.screen_identity_editText_phone);
		showPasswordBox = (CheckBox) findViewById(R.id.screen_identity_checkBox_showPassword);
		submitButton = (Button) findViewById(R.id.screen_identity_btnsubmit);
		cancelButton = (Button) findViewById(R.id.screen_identity_btncancel);
		actionLabel = (TextView) findViewById(R.id.login);
		// Loads account row 1 with the account projection; the code treats an id of -1 as no
		// stored account, which decides between filled fields and hints.
		sipProfile = SipProfile.getProfileFromDbId(this, 1, DBProvider.ACCOUNT_PROJECTION);
		if (sipProfile.id != -1) {
			loadSavedFields();
		} else {
			setHints();
		}
		// These handles are used only here, to copy saved values into static Splash fields; a
		// missing key yields an empty string, and every value except the server URL and method
		// name is trimmed.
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
		showPasswordBox.setOnCheckedChangeListener(new LoginPasswordToggleListener(this));
		submitButton.setOnClickListener(new LoginConnectListener(this));
		cancelButton.setOnClickListener(new LoginCancelListener(this));
		// Fills the phone field even when no profile exists and only hints were set; an empty
		// stored value keeps the phone hint visible.
		String phoneValue = appPrefs.getString("phonevalue", "");
		phoneField.setText(phoneValue);
	}

	private SharedPreferences opxmlPrefs;
	private SharedPreferences methodPrefs;
	private SharedPreferences keyPrefs;
	private SharedPreferences countryPrefs;
	private SharedPreferences carrierPrefs;
	private SharedPreferences imeiPrefs;
	private SharedPreferences versionPrefs;

	private void loadSavedFields() {
		usernameField.setText(sipProfile.username);
		passwordField.setText(sipProfile.password);
		phoneField.setText(appPrefs.getString("phonevalue", ""));
	}

	private void setHints() {

		usernameField.setHint("Enter Username*");
		passwordField.setHint("Enter Password*");
		phoneField.setHint("Enter Phone Number");
	}

	@Override
	protected void onResume() {
		showing = true;
		super.onResume();
		// The label reads SETTINGS only when the username field has text and a profile exists; on
		// a first run with no stored profile it reads REGISTRATION.
		if (usernameField.getText().toString().length() > 0 && sipProfile.id != -1) {
			actionLabel.setText("SETTINGS");
		} else {
			actionLabel.setText("REGISTRATION");
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		showing = false;
		this.finish();
	}

	/**
	 * CLEAR_TOP brings an existing HomeSIP forward and removes the activities above it; finishing
	 * here keeps back from returning to this screen.
	 */
	final void launchHome() {
		Intent homeIntent = new Intent(this, HomeSIP.class);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(homeIntent);
		this.finish();
	}

	/**
	 * userId and username both come from the same field, and every value is trimmed first. A blank
	 * or all-space entry counts as empty and shows the first alert; inner spaces, as in 'ab cd',
	 * show the second; ' abcd ' passes as 'abcd'.
	 */
	@SuppressWarnings("deprecation")
	protected void attemptLogin() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		userId = usernameField.getText().toString().trim();
		username = usernameField.getText().toString().trim();
		password = passwordField.getText().toString().trim();
		// The caller ID comes from the default preferences and is empty when unset; saveSettings
		// puts it in front of the account URI.
		callerId = prefs.getString("caller_id", "");
		if ((userId.trim().length() == 0) || username.trim().length() == 0 || (password.length() == 0)) {
			AlertDialog alertDialog = new AlertDialog.Builder(Login.this).create();
			// Setting Dialog Title
			alertDialog.setTitle("ALERT");
			// Setting Dialog Message
			alertDialog.setMessage(" Please enter the credentials ");
			alertDialog.show();
			return;
		} else {
			if (!userId.contains(" ") && !username.contains(" ")) {
				// The task runs asynchronously, so attemptLogin returns before registration
				// finishes.
				LoginRegisterTask loginRegister = new LoginRegisterTask(this);
				loginRegister.execute();
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(Login.this).create();
				// Setting Dialog Title
				alertDialog.setTitle("ALERT");
				// Setting Dialog Message
				alertDialog.setMessage("Please enter the valid credentials");
				alertDialog.show();
				return;
			}
		}
	}

	/**
	 * The AccountHelper values trimmed here must be non-null before this runs; sipPort is the only
	 * one checked for null.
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
		appPrefs.putString("phonevalue", phoneField.getText().toString());
		// An empty or null SIP port is stored as 2635; unlike the other values, it is never
		// written to the profile.
		if (AccountHelper.sipPort != null && AccountHelper.sipPort.length() != 0) {
			appPrefs.putString("sprt", AccountHelper.sipPort.trim());
		} else {
			appPrefs.putString("sprt", "2635");
		}
		// A value that is blank after trimming falls back to 4000. Otherwise ' 4010 ' is stored as
		// '4010' and the profile gets 4010, while a non-numeric value throws
		// NumberFormatException.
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
		// Same rule for the re-registration timeout, which defaults to 1800.
		if (AccountHelper.regTimeout.trim() != null && AccountHelper.regTimeout.trim().length() != 0) {
			appPrefs.putString("rereg", AccountHelper.regTimeout.trim());
			sipProfile.regTimeout = Integer.parseInt(AccountHelper.regTimeout.trim());
		} else {
			appPrefs.putString("rereg", "1800");
			sipProfile.regTimeout = 1800;
		}
		// The keep-alive interval defaults to 5 and, unlike the values above, is not kept in
		// preferences.
		if (AccountHelper.keepAlive.trim() != null && AccountHelper.keepAlive.trim().length() != 0) {
			sipProfile.keepAliveInterval = Integer.parseInt(AccountHelper.keepAlive.trim());
		} else {
			sipProfile.keepAliveInterval = 5;
		}
		// Example: sipServer 'srv:5060' gives regUri 'sip:srv:5060', and splitting on ':' yields
		// 'sip', 'srv' and '5060'. The account ID therefore uses only the host, giving callerId +
		// '<sip:alice@srv>' for user alice. An empty sipServer leaves a single part, so
		// uriParts[1] throws.
		sipProfile.regUri = "sip:" + AccountHelper.sipServer.trim();
		String[] uriParts = sipProfile.regUri.split(":");
		sipProfile.accId = callerId + "<sip:" + Uri.encode(username) + "@" + uriParts[1].trim() + ">";
		sipProfile.realm = "*"; 
		sipProfile.scheme = "Digest";
		sipProfile.dataType = 0;
		sipProfile.transport = 0;
		// A proxy is set only when proxyStatus reads 'on' in any letter case; any other value
		// clears the proxy list.
		if (AccountHelper.proxyStatus.trim().equalsIgnoreCase("on")) {
			sipProfile.proxies = new String[] {
				"sip:" + AccountHelper.proxyAddress.trim()
			};
		} else {
			sipProfile.proxies = null;
		}
		// Registration is toggled and accounts reloaded only when the profile already exists and
		// the service is bound; the profile is written first, so that the reload registers the
		// new settings. Remote failures are only logged.
		if (sipProfile.id != -1 && HomeSIP.sipService != null) {
			// Without an existing profile or a bound service, nothing reaches the provider: the
			// preference values above are saved, but the profile changes stay in this object.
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
}
