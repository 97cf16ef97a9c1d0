/* Stand-in for the Baidu device security (find my phone) SDK, com.baidu.devicesecurity, whose
 * device service part can't be had here: the phone's last known location, read from the platform LocationManager. */
package com.baidu.devicesecurity.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the newest last-known location among the device's providers; null when there is none or
 * the app may not read the location.
 */
public final class FindLocationUtil {

    private static FindLocationUtil sInstance;

    private final Context mContext;

    private FindLocationUtil(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized FindLocationUtil getLocationService(Context context) {
        if (sInstance == null) {
            sInstance = new FindLocationUtil(context);
        }
        return sInstance;
    }

    public Location getLastLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                return null;
            }
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
