/* Stand-in for the Baidu device security (find my phone) SDK, com.baidu.devicesecurity, whose
 * device service part can't be had here: the device identity sent with find-me reports. */
package com.baidu.devicesecurity.adapter;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id find-me reports under: the platform's ANDROID_ID (IMEI cannot be read by apps).
 */
public final class DeviceinfoHelper {

    private static DeviceinfoHelper sInstance;

    private final Context mContext;

    private DeviceinfoHelper(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DeviceinfoHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceinfoHelper(context);
        }
        return sInstance;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
