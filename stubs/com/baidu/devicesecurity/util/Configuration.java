/* Stand-in for the Baidu device security (find my phone) SDK, com.baidu.devicesecurity, whose
 * device service part can't be had here: the find-me settings kept in the DSApplication's preferences. */
package com.baidu.devicesecurity.util;

import com.baidu.devicesecurity.activity.DSApplication;

/**
 * Find-me settings: whether a location is sent with each report and how often (seconds) the
 * phone reports while find-me is on. Kept in the DSApplication's preferences.
 */
public final class Configuration {

    private static final String KEY_REPORT_LOCATION = "report_location";
    private static final String KEY_REPORT_INTERVAL = "report_interval";
    private static final long DEFAULT_REPORT_INTERVAL = 30L * 60L;

    private static Configuration sInstance;

    private final DSApplication mApplication;

    private Configuration(DSApplication application) {
        mApplication = application;
    }

    public static synchronized Configuration getInstance(DSApplication application) {
        if (sInstance == null) {
            sInstance = new Configuration(application);
        }
        return sInstance;
    }

    public boolean isReportLocation() {
        return mApplication.mSharedPrefs.getBoolean(KEY_REPORT_LOCATION, true);
    }

    public void setReportLocation(boolean report) {
        mApplication.mSharedPrefs.edit().putBoolean(KEY_REPORT_LOCATION, report).commit();
    }

    public long getReportInterval() {
        return mApplication.mSharedPrefs.getLong(KEY_REPORT_INTERVAL, DEFAULT_REPORT_INTERVAL);
    }

    public void setReportInterval(long seconds) {
        mApplication.mSharedPrefs.edit().putLong(KEY_REPORT_INTERVAL, seconds).commit();
    }
}
