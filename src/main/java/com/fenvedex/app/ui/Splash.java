/*
 * Startup screen that prepares device and server settings before SIP registration. onCreate shows
 * the app version and stops with a warning if neither mobile data nor Wi-Fi is up. On first run it
 * seeds the server link and request keys into separate preference files, then loads them into
 * static fields and records country, carrier, device id and app version. Last it starts
 * SplashThread and a SplashStartRunnable thread. loadSipConfig checks the account against the
 * server and, on status 5, writes server settings into the stored profile.
 */
package com.fenvedex.app.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.fenvedex.app.R;
import com.fenvedex.app.account.AccountHelper;
import com.fenvedex.app.api.SipProfile;
import com.fenvedex.app.db.DBManager;
import com.fenvedex.app.db.DBProvider;
import com.fenvedex.app.utils.AppLog;
import com.fenvedex.app.utils.AppPreferences;
import com.fenvedex.app.utils.GetLocation;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

@TargetApi(5)
public class Splash extends Activity {
	boolean finishRequested;
	AppPreferences prefStore;
	private DBManager dbManager;
	SipProfile sipProfile = null;
	/**
	 * Holds the last AccountHelper.checkAccount result; 5 is the only value that lets
	 * loadSipConfig apply profile settings.
	 */
	public static int accountStatus = 5;
	/**
	 * Set to 22 when onCreate starts and back to 11 when loadSipConfig begins its account check.
	 */
	public static int stage = 11;

	/**
	 * Replaced in onCreate by the "opxmllink" preference, which is seeded with this value on first
	 * run; fallbackServerUrl is not changed in this class.
	 */
	public static String serverUrl = "http://config-server.example:2900";
	public static String fallbackServerUrl = "http://config-server.example:2900";

	public static String primaryAppName = "Seagull";
	public static String secondaryAppName = "Seagull";
	public static String providerName = "Jolly";
	public static String methodName = "Jolly";
	/**
	 * Written to their own preference files on first run, then reloaded and trimmed in onCreate
	 * from the "key" preference file.
	 */
	public static String webKeyDefault = "lsxctu";
	public static String countryKeyDefault = "pycrvvju";
	public static String carrierKeyDefault = "zdchzxbq";
	public static String imeiKeyDefault = "dwxdtdpz";
	public static String versionKeyDefault = "sdhagsck";
	public static String spareKeyDefault = "naqfdcfs";

	/**
	 * Public statics filled by onCreate and updateCountryAndIsp, shared across the process.
	 */
	public static String countryName = "";
	public static String ispName = "";
	public static String imeiNumber = "";
	public static String appVersion = "";
	public static String osVersion = "";

	GetLocation locationHelper;
	private AppPreferences splashSettings;
	boolean started = false;
	/**
	 * Set from the SIM state in updateCountryAndIsp; the SIM operator name is used only when this
	 * is true.
	 */
	boolean simReady = false;
	/**
	 * Each value lives in its own private preference file opened in onCreate; updateCountryAndIsp
	 * writes locationPrefs and ispPrefs, so it must run after they are opened.
	 */
	private SharedPreferences opxmlPrefs;
	private SharedPreferences methodPrefs;
	private SharedPreferences keyPrefs;
	private SharedPreferences countryKeyPrefs;
	private SharedPreferences ispKeyPrefs;
	private SharedPreferences imeiKeyPrefs;
	private SharedPreferences versionKeyPrefs;
	private SharedPreferences shortcutPrefs;
	private SharedPreferences locationPrefs;
	private SharedPreferences ispPrefs;
	private SharedPreferences imeiPrefs;
	private SharedPreferences versionPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		prefStore = new AppPreferences(getApplicationContext());
		stage = 22;
		osVersion = Build.VERSION.RELEASE;
		TextView version = (TextView) findViewById(R.id.spversion);

		// A failed package lookup only leaves the version label unset.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version.setText("Version:" + pInfo.versionName);
			version.setTextColor(Color.BLACK);
		} catch (Exception e) {

		}

		/** Preferences */
		splashSettings = new AppPreferences(getApplicationContext());
		// The account row with database id 1 is the only profile this screen reads or updates.
		sipProfile = SipProfile.getProfileFromDbId(this, 1L, DBProvider.ACCOUNT_PROJECTION);
		// Reset on each launch: the call count to "0" and the contact flag to false.
		splashSettings.putString("totalCalls", "0");
		splashSettings.putBoolean("isContact", false);

		/** Check for internet connection */
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// A device without a mobile radio has no mobile network info.
			NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			boolean is3g = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
			boolean isWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

			// With no connection, onCreate returns before any preference or device data is read,
			// so neither background thread starts.
			if (!is3g && !isWifi) {
				showWarning("Please make sure your Network Connection is ON ");
				return;
			}
		} catch (Exception e) {
			// An exception here also shows the warning, but unlike the no-network case, onCreate
			// carries on.
			showWarning("Please make sure your Network Connection is ON ");
		}

		opxmlPrefs = getApplicationContext().getSharedPreferences("opxmllink", Context.MODE_PRIVATE);
		methodPrefs = getApplicationContext().getSharedPreferences("method_name", Context.MODE_PRIVATE);
		keyPrefs = getApplicationContext().getSharedPreferences("key", Context.MODE_PRIVATE);
		countryKeyPrefs = getApplicationContext().getSharedPreferences("counrtkey", Context.MODE_PRIVATE);
		ispKeyPrefs = getApplicationContext().getSharedPreferences("ispkey", Context.MODE_PRIVATE);
		imeiKeyPrefs = getApplicationContext().getSharedPreferences("imeikey", Context.MODE_PRIVATE);
		versionKeyPrefs = getApplicationContext().getSharedPreferences("versionkey", Context.MODE_PRIVATE);
		shortcutPrefs = getApplicationContext().getSharedPreferences("appshortcut", Context.MODE_PRIVATE);
		locationPrefs = getApplicationContext().getSharedPreferences("locationname", Context.MODE_PRIVATE);
		ispPrefs = getApplicationContext().getSharedPreferences("ispname", Context.MODE_PRIVATE);
		imeiPrefs = getApplicationContext().getSharedPreferences("imeinum", Context.MODE_PRIVATE);
		versionPrefs = getApplicationContext().getSharedPreferences("versionnum", Context.MODE_PRIVATE);

		if (opxmlPrefs.getString("opxmllink", "").length() == 0 || opxmlPrefs.getString("opxmllink", "").equals("http://")) {
			SharedPreferences.Editor saveOpXmlEditor = opxmlPrefs.edit();
			saveOpXmlEditor.putString("opxmllink", serverUrl);
			saveOpXmlEditor.commit();

			SharedPreferences.Editor saveMethodEditor = methodPrefs.edit();
			saveMethodEditor.putString("method_name", methodName);
			saveMethodEditor.commit();

			SharedPreferences.Editor saveKeyEditor = keyPrefs.edit();
			saveKeyEditor.putString("webkey", webKeyDefault);
			saveKeyEditor.commit();

			SharedPreferences.Editor saveCountryKeyEditor = countryKeyPrefs.edit();
			saveCountryKeyEditor.putString("save_country_key", countryKeyDefault);
			saveCountryKeyEditor.commit();

			SharedPreferences.Editor saveIspKeyEditor = ispKeyPrefs.edit();
			saveIspKeyEditor.putString("save_carrier_key", carrierKeyDefault);
			saveIspKeyEditor.commit();

			SharedPreferences.Editor saveImeiKeyEditor = imeiKeyPrefs.edit();
			saveImeiKeyEditor.putString("save_imei_key", imeiKeyDefault);
			saveImeiKeyEditor.commit();

			SharedPreferences.Editor saveVersionKeyEditor = versionKeyPrefs.edit();
			saveVersionKeyEditor.putString("save_version_key", versionKeyDefault);
			saveVersionKeyEditor.commit();
		}

		// From here on, each stored value replaces the compiled default in the static fields.
		serverUrl = opxmlPrefs.getString("opxmllink", "");
		methodName = methodPrefs.getString("method_name", "");

		// providerName always mirrors the stored method name.
		providerName = methodName;
		webKeyDefault = keyPrefs.getString("webkey", webKeyDefault).trim();
		// Each read falls back to the field's current value when its name is absent from the "key"
		// file.
		countryKeyDefault = keyPrefs.getString("save_country_key", countryKeyDefault).trim();
		carrierKeyDefault = keyPrefs.getString("save_carrier_key", carrierKeyDefault).trim();
		imeiKeyDefault = keyPrefs.getString("save_imei_key", imeiKeyDefault).trim();
		versionKeyDefault = keyPrefs.getString("save_version_key", versionKeyDefault).trim();

		/** Writes a placeholder file to internal storage */
		try {
			// Replaces the file's contents with a single zero byte; any failure is ignored and
			// startup continues.
			FileOutputStream fos = openFileOutput("abc.txt", Context.MODE_PRIVATE);
			fos.write(0);
			fos.close();
		} catch (Exception e2) {

		}

		/** To get Country Name and Carrier Name */
		updateCountryAndIsp();

		/** To get IMEI Number */
		try {
			// getDeviceId can throw, for example a SecurityException without phone-state
			// permission; the fallback "00000" is then stored.
			imeiNumber = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e1) {
			imeiNumber = "00000";
			AppLog.error("Splash", "Impossible to find imei !!");
		}

		/** To get Version Name */
		try {
			appVersion = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e2) {
			// On lookup failure a fixed version string is stored instead.
			appVersion = "1.3.2";
			AppLog.error("Splash", "Impossible to find version of current package !!");
		}

		// The device id and version are saved on every launch, overwriting the previous run's
		// values.
		SharedPreferences.Editor saveImeiEditor = imeiPrefs.edit();
		saveImeiEditor.putString("imeinum", imeiNumber);
		saveImeiEditor.commit();

		SharedPreferences.Editor saveVersionEditor = versionPrefs.edit();
		saveVersionEditor.putString("versionnum", appVersion);
		saveVersionEditor.commit();

		AccountHelper.statusMessage = "";
		// Both background tasks start only after every preference above has been committed.
		new SplashThread(this).start();
		new Thread(new SplashStartRunnable(this)).start();
	}

	/** Update Country Name and Carrier Name */
	private void updateCountryAndIsp() {
		try {
			try {
				countryName = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
			} catch (Exception e) {
				AppLog.error("Splash", "Impossible to find Country Name !!");
				countryName = "null";
			}
			// An empty network country falls back to location. A fix other than exactly 0.0,0.0,
			// such as 48.85,2.35, uses the first geocoder result's country. A 0.0,0.0 fix retries
			// the telephony lookup. No usable location gives "null".
			if (countryName.length() == 0 || countryName.equals(null)) {
				locationHelper = new GetLocation(this);
				if (locationHelper.canGetLocation()) {
					double lat = locationHelper.getLatitude();
					double lon = locationHelper.getLongitude();

					if (Double.toString(lat).equals("0.0") && Double.toString(lon).equals("0.0")) {
						try {
							countryName = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
						} catch (Exception e) {
							AppLog.error("Splash", "Impossible to find Country Name !!");
							countryName = "null";
						}
					} else {
						Geocoder gcd = new Geocoder(this, Locale.ENGLISH);
						List<Address> addresses;
						try {
							addresses = gcd.getFromLocation(lat, lon, 1);
							if (addresses != null && !addresses.isEmpty()) {
								Address returnedAddress = addresses.get(0);
								// Prefixing "" turns a null country name into the text "null".
								countryName = "" + returnedAddress.getCountryName();
							} else {
								countryName = "";
							}
						} catch (IOException e) {
							e.printStackTrace();
							AppLog.error("Splash", "Impossible to find GPS Country Name !!");
							countryName = "null";
						}
					}
				} else {
					countryName = "null";
				}
			}
			try {
				String operatorName = "Wifi";
				TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

				String sim = tManager.getSimCountryIso();
				simReady = tManager.getSimState() == TelephonyManager.SIM_STATE_READY;

				// The SIM operator name is used only when the SIM reports a country and is ready;
				// otherwise the name stays "Wifi".
				if (sim.length() != 0 && simReady) {
					operatorName = tManager.getSimOperatorName();
				} else {
					operatorName = "Wifi";
				}
				if (operatorName.length() == 0 && operatorName.equals(null)) {
					ispName = "wifi";
				} else {
					ispName = operatorName;
				}
			} catch (Exception e) {
				AppLog.error("Splash", "Impossible to find ISP !!");
				ispName = "Wifi";
			}
		} catch (Exception e) {
			AppLog.error("Splash", "Impossible to find CountryName & ISP !!");
			countryName = "";
			ispName = "";
		}

		SharedPreferences.Editor saveLocationEditor = locationPrefs.edit();
		saveLocationEditor.putString("locationname", countryName);
		saveLocationEditor.commit();

		SharedPreferences.Editor saveIspEditor = ispPrefs.edit();
		saveIspEditor.putString("ispname", ispName);
		saveIspEditor.commit();
	}

	@Override
	public void onBackPressed() {
		// finishRequested is set only on Back; leaving through Home also finishes the screen but
		// leaves it false.
		finishRequested = true;
		finish();
	}

	@Override
	protected void onUserLeaveHint() {
		// Finishes as soon as the user leaves the screen, for example with Home, so the splash
		// does not resume later.
		finish();
	}

	void showWarning(String msg) {
		// Not cancelable, so the OK button handled by SplashExitListener is the only way out.
		new AlertDialog.Builder(this).setTitle(R.string.warning).setMessage(msg).setPositiveButton(R.string.ok, new SplashExitListener(this))
				.setCancelable(false).show();
	}

	/**
	 * Returns true when mobile or Wi-Fi is connected or connecting. Any exception, such as null
	 * Wi-Fi info, also yields true, because the flag starts true.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean isNetworkAvailable = true;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			boolean is3g = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
			boolean isWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
			isNetworkAvailable = is3g || isWifi;
		} catch (Exception e) {

		}
		return isNetworkAvailable;
	}

	/**
	 * Opens the database, reloads profile 1 and checks the account on the server with its display
	 * name, username and password, passing nulls when no profile exists. Status 5 records
	 * splash_status "True" and applies settings, which closes the database. Any other status
	 * records "False" and closes it, while an exception closes it without touching splash_status.
	 */
	final void loadSipConfig() {
		dbManager = new DBManager(this);
		dbManager.open();
		sipProfile = SipProfile.getProfileFromDbId(this, 1L, DBProvider.ACCOUNT_PROJECTION);
		try {
			stage = 11;
			accountStatus = AccountHelper.checkAccount(serverUrl,
					sipProfile != null ? sipProfile.displayName : null,
					sipProfile != null ? sipProfile.username : null,
					sipProfile != null ? sipProfile.password : null);

			if (accountStatus == 5) {
				splashSettings.putString("splash_status", "True");
				applyProfileConfig();
			} else {
				splashSettings.putString("splash_status", "False");
				dbManager.close();
			}
		} catch (Exception e) {
			dbManager.close();
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Copies server-provided settings into profile 1 and saves them through the content resolver.
	 * An id of -1 skips the update but still closes the database opened by loadSipConfig. Blank
	 * values fall back to 1800 for regTimeout, 4000 for rtpPort and 5 for retryInterval. Non-blank
	 * values must parse as ints, or parseInt throws into loadSipConfig's catch.
	 */
	private void applyProfileConfig() {
		if (sipProfile.id != -1) {
			if (AccountHelper.regTimeout.trim().length() != 0)
				sipProfile.regTimeout = Integer.parseInt(AccountHelper.regTimeout.trim());
			else
				sipProfile.regTimeout = 1800;
			if (AccountHelper.rtpPort.trim().length() != 0)
				sipProfile.rtpPort = Integer.parseInt(AccountHelper.rtpPort.trim());
			else
				sipProfile.rtpPort = 4000;
			sipProfile.regUri = "sip:"
					+ AccountHelper.sipServer.trim();
			if (AccountHelper.retryInterval.trim().length() != 0)
				sipProfile.retryInterval = Integer
						.parseInt(AccountHelper.retryInterval.trim());
			else
				sipProfile.retryInterval = 5;
			// Splitting on ':' puts the server at index 1; "sip:host:5060" gives ["sip", "host",
			// "5060"], so only "host" is used and the port is dropped.
			String[] sipUriParts = sipProfile.regUri.split(":");

			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			String display_name = preferences.getString("caller_id", "");
			// accId is set only when a caller_id preference exists; caller_id "Desk", username
			// "101" and server "host" give Desk <sip:101@host>.
			if (display_name != null && display_name.length() > 0)
				sipProfile.accId = display_name + " <sip:"
						+ Uri.encode(sipProfile.username)
						+ "@" + sipUriParts[1].trim() + ">";

			// A proxy status of "on", in any letter case, gives one entry "sip:" plus the address;
			// any other value clears the proxies.
			if (AccountHelper.proxyStatus.trim().equalsIgnoreCase(
					"on")) {

				sipProfile.proxies = new String[1];
				sipProfile.proxies[0] = "sip:"
						+ AccountHelper.proxyAddress;
			} else
				sipProfile.proxies = null;

			getContentResolver()
					.update(ContentUris.withAppendedId(
							SipProfile.ACCOUNT_ID_URI_BASE, sipProfile.id),
							sipProfile.getContentValues(), null, null);
		}
		dbManager.close();
	}
}
