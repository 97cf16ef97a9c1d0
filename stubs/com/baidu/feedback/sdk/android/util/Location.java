/* Stand-in for the Baidu feedback SDK (com.baidu.feedback.sdk.android), which can't be had here:
 * the phone's last known location, sent with feedback when the host app asks for it. */
package com.baidu.feedback.sdk.android.util;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

/**
 * Takes the newest last-known location of the enabled providers when asked, and gives it as
 * "latitude,longitude" text; null when none is known or the app may not read it.
 */
public final class Location {

    private static final Location INSTANCE = new Location();

    private volatile String mLocation;

    private Location() {
    }

    public static Location getInstance() {
        return INSTANCE;
    }

    /** Reads the location now (no updates are requested). */
    public void getLocation(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        android.location.Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                android.location.Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return;
        }
        if (best != null) {
            mLocation = best.getLatitude() + "," + best.getLongitude();
        }
    }

    public String getLocationString() {
        return mLocation;
    }

    /** Forgets the location when the feedback screen closes. */
    public void Destroy() {
        mLocation = null;
    }
}
