package com.fenvedex.app.api;

import android.os.Binder;
import android.os.IBinder;

/**
 * The binder SipService returns from onBind. The service runs in the app's own process, so a
 * client gets the service's interface straight from the binder.
 */
public class SipServiceStub extends Binder {
    private final ISipService service;

    public SipServiceStub(ISipService service) {
        this.service = service;
    }

    public static ISipService asInterface(IBinder binder) {
        // This cast only succeeds for a binder from the same process. Any other binder throws
        // ClassCastException.
        return ((SipServiceStub) binder).service;
    }
}
