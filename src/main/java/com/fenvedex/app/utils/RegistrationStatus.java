package com.fenvedex.app.utils;

/**
 * An account's state in the SIP service, as stored in DBProvider's account status.
 */
public class RegistrationStatus {
    public boolean active;
    /**
     * Null when the service has written no status.
     */
    public String statusText;
}
