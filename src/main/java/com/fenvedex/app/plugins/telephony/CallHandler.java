package com.fenvedex.app.plugins.telephony;

/**
 * Named by RegistrationState's ComponentName, which it compares with account names; no stored
 * account is named after it.
 */
public class CallHandler {
}
