package com.baidu.netdisk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.config.ConfigStore;

/**
 * Collects the client version statistics once per installed version: the first time a version
 * reaches the file list, its version name, the Android release and the device model are logged as
 * a statistics event, so the statistics show which client versions run on which systems. Later
 * starts of the same version log nothing.
 */
public final class AppCvsCollector {

    private static final String TAG = "AppCvsCollector";

    /** Settings key of the last version collected. */
    static final String KEY_COLLECTED_VERSION = "app_cvs_collected_version";

    /** Statistics event of the collected values. */
    static final String EVENT_CLIENT_VERSION = "client_version_system";

    private AppCvsCollector() {
    }

    public static void collect() {
        Context context = NetDiskApplication.getInstance();
        if (context == null) {
            return;
        }
        String version = getVersionName(context);
        if (version == null || version.equals(ConfigStore.getString(KEY_COLLECTED_VERSION, null))) {
            return;
        }
        String value = version + "," + Build.VERSION.RELEASE + "," + Build.MODEL;
        NetdiskLog.debug(TAG, "collect " + value);
        NetdiskStatisticsLog.logEventWithValue(EVENT_CLIENT_VERSION, value);
        ConfigStore.putString(KEY_COLLECTED_VERSION, version);
        ConfigStore.commit();
    }

    private static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            NetdiskLog.warn(TAG, "no package info", e);
            return null;
        }
    }
}
