/*
 * Shows, in a vertical layout, the registration status of one active SIP account and passes that
 * status on to other screens. When attached, it watches the account status URI and runs
 * reloadAccount, which scans the active accounts, picks one and hands it to setAccount. setAccount
 * sets the status text, stores it in preferences, updates the Dialerpage balance and
 * HomeSIP.isRegistered, then tells a listener. The registrationStatus field carries the last
 * looked-up status from the scan to setAccount, and every instance shares the static statusText.
 */
package com.fenvedex.app.ui;

import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvedex.app.R;
import com.fenvedex.app.api.SipProfile;
import com.fenvedex.app.plugins.telephony.CallHandler;
import com.fenvedex.app.utils.AccountNameMap;
import com.fenvedex.app.utils.AppLog;
import com.fenvedex.app.utils.AppPreferences;
import com.fenvedex.app.utils.NetworkUtils;
import com.fenvedex.app.utils.RegistrationStatus;
import com.fenvedex.app.utils.RegistrationStatusLookup;

import java.util.Map;

public class RegistrationState extends LinearLayout {
	private SipProfile selectedAccount = null;
	private Long selectedAccountId = null;
	private boolean fallbackToAny = true;
	private OnAccountChangeListener accountListener = null;
	private final Handler handler = new Handler();
	private AccountStatusObserver profileObserver = null;
	/**
	 * Holds the status of the last account reloadAccount scanned, which is the chosen account only
	 * when the scan stops on a match; setAccount needs it set before it is given a non-null
	 * account.
	 */
	private RegistrationStatus registrationStatus;
	private boolean matchById = true;
	private final ComponentName callHandlerComponent;
	/**
	 * Static and reassigned by each constructor, so every instance writes to the text view that
	 * was inflated last.
	 */
	public static TextView statusText;

	/**
	 * Told of each account change, with null when no account is selected.
	 */
	public interface OnAccountChangeListener {
		void onAccountChanged(SipProfile account);
	}

	public RegistrationState(Context context) {
		this(context, null);
	}

	public RegistrationState(Context context, AttributeSet attrs) {
		super(context, attrs);
		callHandlerComponent = new ComponentName(getContext(), CallHandler.class);
		setClickable(false);
		setFocusable(false);
		setBackgroundResource(android.R.color.transparent);
		setOrientation(LinearLayout.VERTICAL);
		setPadding(6, 0, 6, 0);
		setGravity(Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.account_chooser_button, this, true); 
		statusText = (TextView) findViewById(R.id.quickaction_text);
	}

	public RegistrationState(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	private static final String[] accountColumns = {
		"id", "acc_id",
		"reg_uri", "proxy",
		"transport", "display_name",
		"wizard"
	};

	/**
	 * Among accounts stored as active whose registration status is also active, the first becomes
	 * the fallback and a match ends the scan. Example: active accounts 3, 5 and 7 with requested
	 * id 5 take 3 first, then stop at 5. With no cursor, no rows or no active status, setAccount
	 * gets null. An exception is logged, and whatever account was found so far is still used.
	 */
	final void reloadAccount() {
		SipProfile chosen = null;
		Cursor c = getContext().getContentResolver().query(SipProfile.ACCOUNT_URI, accountColumns, "active=?", new String[] {
			"1"
		}, null);
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						SipProfile account = null;
						do {
							account = new SipProfile(c);
							registrationStatus = RegistrationStatusLookup.getStatus(getContext(), account.id);
							if (registrationStatus.active) {
								if (chosen == null) {
									chosen = account;
								}
								if (matchById) {
									// Without a requested id, the first active account is taken
									if (selectedAccountId == null || selectedAccountId.longValue() == account.id) {
										chosen = account;
										break;
									}
								} else if (selectedAccount != null && selectedAccount.id == account.id) {
									chosen = account;
									break;
								}
							}
						} while (c.moveToNext());
					}
				}
			} catch (Exception e) {
				AppLog.error("AccountChooserButton", "Error on looping over sip profiles", e);
			} finally {
				c.close();
			}
		}
		setAccount(chosen);
	}

	/**
	 * With no selected account, returns a new profile whose id comes from the account name map.
	 * When online, it takes the key equal to the call handler component, ignoring case. Otherwise
	 * it takes the first value in the map's iteration order, skipping the call handler entry only
	 * while offline. The id is -1 when nothing matches or fallback is off.
	 */
	public SipProfile getSelectedAccount() {
		if (selectedAccount == null) {
			SipProfile ret = new SipProfile();
			if (fallbackToAny) {
				Map<String, String> accounts = AccountNameMap.getAccounts(getContext());
				boolean isNetworkConnected = NetworkUtils.isConnected(getContext());
				if (isNetworkConnected) {
					// When connected, prefer the call handler's account
					for (String accountId : accounts.keySet()) {
						if (accountId.equalsIgnoreCase(callHandlerComponent.flattenToString())) {
							ret.id = AccountNameMap.getAccountId(getContext(), accountId);
							return ret;
						}
					}
				}
				for (String accountId : accounts.values()) {
					if (accountId.equals(callHandlerComponent.flattenToString()) && !isNetworkConnected) {
						continue;
					}
					ret.id = AccountNameMap.getAccountId(getContext(), accountId);
					return ret;
				}
			}
			ret.id = -1;
			return ret;
		}
		return selectedAccount;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The null check keeps a single observer registered; detaching unregisters it and resets
		// the field, so the next attach registers again.
		if (profileObserver == null) {
			profileObserver = new AccountStatusObserver(this, handler);
			getContext().getContentResolver().registerContentObserver(SipProfile.ACCOUNT_STATUS_URI, true, profileObserver);
		}
		// In the layout editor, no provider query runs.
		if (!isInEditMode()) {
			reloadAccount();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (profileObserver != null) {
			getContext().getContentResolver().unregisterContentObserver(profileObserver);
			profileObserver = null;
		}
	}

	/**
	 * Later steps override earlier text. A 'Forbidden' status becomes 'Wrong Username or
	 * Password', and with no network any text becomes 'Please check your internet connection',
	 * which then falls to the last balance branch.
	 */
	public void setAccount(SipProfile account) {
		selectedAccount = account;
		AppPreferences appPref = new AppPreferences(getContext());
		String temp = appPref.getString("balance", "");
		// Checks the text shown before this update, so the saved balance appears when the previous
		// state was 'Registered'.
		if (statusText.getText().equals("Registered") && temp != null) {
			Dialerpage.balanceView.setText(temp);
		}
		if (selectedAccount == null) {
			if (isInEditMode() || NetworkUtils.isConnected(getContext())) {
				statusText.setText(getResources().getString(R.string.gsm));
			} else {
				statusText.setText(getResources().getString(R.string.acct_inactive));
			}
		} else {
			statusText.setText(registrationStatus.statusText);
		}
		// Stored even when no account was chosen, so preferences may hold the status of the last
		// scanned account.
		if (registrationStatus != null) {
			appPref.putString("reg_state", registrationStatus.statusText);
		}
		if (registrationStatus != null) {
			String Status = registrationStatus.statusText;
			if (Status != null && (Status.equals("Forbidden") || Status.equals("Not Found"))) {
				statusText.setText("Wrong Username or Password");
			}
			if (Status != null && Status.startsWith("Request")) {
				statusText.setText("Request Time out");
			}
		}
		if (!Splash.isNetworkAvailable(getContext())) {
			statusText.setText("Please check your internet connection");
		}
		// This method only ever sets isRegistered to true.
		if (statusText.getText().toString().equals(getContext().getString(R.string.acct_registered))) {
			HomeSIP.isRegistered = true;
		} else if (statusText.getText().toString().equals("Wrong Username or Password")) {
			Dialerpage.balanceView.setText("");
		} else {
			if (Dialerpage.balanceView != null) {
				// Keeps 'N/A' and clears any other balance text.
				if (Dialerpage.balanceView.getText().toString().equals("N/A")) {
					Dialerpage.balanceView.setText("N/A");
				} else {
					Dialerpage.balanceView.setText("");
				}
			}
		}
		// The listener also receives null when no account is selected.
		if (accountListener != null) {
			accountListener.onAccountChanged(selectedAccount);
		}
	}
}
