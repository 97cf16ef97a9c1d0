/*
 * Produces a device identifier once per process and caches it in a static field. The id is the
 * telephony IMEI when present, otherwise a value derived from an MD5 hex of IMEI, Android ID and
 * phone number, and a fixed default when no telephony service exists. getReversedDeviceId reverses
 * that cached value, and isGpsEnabled reports whether the GPS provider is on.
 */
package com.baidu.netdisk.util;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;

public class DeviceInfo {

    private static String deviceId;

    public static String getDeviceId() {
        // Once set, including to the default, the id is never recomputed.
        if (deviceId != null) {
            return deviceId;
        }

        // Default device id, replaced below once the telephony service answers.
        deviceId = "000000011234564";

        Context context = NetDiskApplication.getInstance();

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Default device id, replaced below once the telephony service answers.
        deviceId = "000000011234564";

        if (telephonyManager != null) {
            String imei = telephonyManager.getDeviceId();
            if (TextUtils.isEmpty(imei) || "000000000000000".equals(imei)) {
                // Appending "" turns a null number or Android ID into the text null, so the
                // concatenation below never fails on null.
                String mobileNumber = telephonyManager.getLine1Number() + "";
                String androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID) + "";
                String deviceIdWithoutD0 = NetDiskUtils.md5Hex(
                        (imei + androidId + mobileNumber).getBytes(), false);
                deviceId = buildDeviceId(deviceIdWithoutD0);
            } else {
                deviceId = imei;
            }
        }
        return deviceId;
    }

    public static String getReversedDeviceId() {
        if (deviceId == null) {
            getDeviceId();
        }
        return reverse(deviceId);
    }

    private static String reverse(String deviceId) {
        StringBuffer reversedDeviceId = new StringBuffer();
        // Builds the string back to front, so abc becomes cba.
        for (int i = deviceId.length() - 1; i >= 0; i--) {
            reversedDeviceId.append(deviceId.charAt(i));
        }
        return reversedDeviceId.toString();
    }

    /**
     * Prefixes D0 and inserts four picked characters between the two halves of the hex. Example:
     * for a 32-character input whose third character is a, the offset is 10, and positions 11, 19,
     * 27 and 35 mod 32 = 3 are picked, giving 38 characters. Index 2 must be a hex digit or
     * parseInt throws.
     */
    private static String buildDeviceId(String mdNoD0) {
        StringBuffer sb = new StringBuffer();
        sb.append("D0");
        sb.append(mdNoD0.substring(0, mdNoD0.length() / 2));
        int offset = Integer.parseInt(Character.toString(mdNoD0.charAt(2)),
                16);
        for (int i = 0; i < 4; ++i) {
            int loc = (offset + 1 + (i * 8)) % mdNoD0.length();
            char ret = mdNoD0.charAt(loc);
            sb.append(ret);
        }
        sb.append(mdNoD0.substring(mdNoD0.length() / 2));
        return sb.toString().toUpperCase();
    }

    /**
     * GPS是否打开.
     */
    public static boolean isGpsEnabled(Context context) {

        if (context == null) {
            return false;
        }

        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
