/*
 * Picks, once at construction, the newest cached fix among the enabled providers; it asks for no
 * updates, so the values stay fixed afterwards.
 */
package com.fenvedex.app.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The newest last known fix of the enabled location providers.
 */
public class GetLocation {
    private Location location;

    public GetLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            Location fix = manager.getLastKnownLocation(provider);
            // Example: a fix timed 1000 and one timed 2000 keep the one timed 2000.
            if (fix != null && (location == null || fix.getTime() > location.getTime())) {
                location = fix;
            }
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    /**
     * Call only after canGetLocation() returns true; location is null otherwise.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }
}
