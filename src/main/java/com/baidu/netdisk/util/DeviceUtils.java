package com.baidu.netdisk.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.baidu.netdisk.NetDiskApplication;

/**
 * Facts about the device and the user's device-related switches: screen size, density
 * conversion, the user agent, and the Wi-Fi-only and auto-backup settings.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** @return the size in pixels of dip density-independent pixels */
    public static int dipToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /** dipToPx with the application context. */
    public static int dipToPx(float dip) {
        return dipToPx(NetDiskApplication.getInstance(), dip);
    }

    private static DisplayMetrics metrics() {
        return NetDiskApplication.getInstance().getResources().getDisplayMetrics();
    }

    /** @return the screen width in pixels */
    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    /** @return the screen height in pixels */
    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** @return the User-Agent of the client's requests */
    public static String getUserAgent() {
        return NetDiskUtils.getUserAgent();
    }

    /** @return whether transfers run on Wi-Fi only */
    public static boolean isDownloadAtWifi() {
        return NetDiskUtils.isDownloadAtWifi();
    }

    /** @return whether new photos are backed up automatically */
    public static boolean isPhotoAutoBackupOn() {
        return NetDiskUtils.isPhotoAutoBackupOn();
    }

    /** @return whether new videos are backed up automatically */
    public static boolean isVideoAutoBackupOn() {
        return NetDiskUtils.isVideoAutoBackupOn();
    }
}
