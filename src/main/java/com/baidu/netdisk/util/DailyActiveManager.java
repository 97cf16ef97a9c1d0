/*
 * Reports daily-active events to the server, each kind under its own config key. Background
 * reports go out only while the app is not in the foreground, and the front-desk report only while
 * it is. reportActive further requires a network connection and a stored day for that key that
 * differs from today's formatted date. Logout skips the foreground and date checks, and app start
 * skips every check.
 */
package com.baidu.netdisk.util;

import android.content.Context;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.config.ConfigStore2;

public class DailyActiveManager {

    private static final String TAG = "DailyActiveManager";

    /**
     * Nothing is reported unless activeNum is positive; zero or negative counts are ignored.
     */
    public static void reportBackgroundSms(int activeNum) {
        if (activeNum > 0) {
            reportActive("ANDROID_ACTIVE_BACKGROUND_SMS",true);
        }
    }

    public static void reportBackgroundPim(int activeNum) {
        if (activeNum > 0) {
            reportActive("ANDROID_ACTIVE_BACKGROUND_PIM",true);
        }
    }

    public static void reportBackgroundAlbumBackup() {
        reportActive("ANDROID_ACTIVE_BACKGROUND_ALBUMBACKUP",true);
    }

    public static void reportBackgroundTransfer() {
        reportActive("ANDROID_ACTIVE_BACKGROUND_UPLOAD_AND_DOWNLOAD",true);
    }

    public static void reportFrontdesk() {
        reportActive("ANDROID_ACTIVE_FRONTDESK",false);
    }

    private static void reportActive(String configKey,boolean isBackground) {
        // isBackground picks which foreground state is required: true needs the app in the
        // background, false needs it in the foreground, and a mismatch returns without reporting.
        if ((isBackground && !NetDiskUtils.isAppInForeground())
                || (!isBackground && NetDiskUtils.isAppInForeground())) {

            if (NetworkUtils.isNetworkConnected(NetDiskApplication.getInstance())) {
                String day = NetDiskUtils.formatDate(System.currentTimeMillis());
                String lastDay = ConfigStore2.getString(configKey);
                NetdiskLog.debug(TAG,"day::"+day+":"+configKey+":"+lastDay);
                // A null lastDay never equals today's string, so a key with no stored day is
                // always reported.
                if (!day.equals(lastDay)) {
                    FileSystemServiceHelper.sendActive2(NetDiskApplication.getInstance()
                            .getApplicationContext(),null,configKey);
                }
            }
        }
    }

    public static void reportLogout() {
        if (NetworkUtils.isNetworkConnected(NetDiskApplication.getInstance())) {
            FileSystemServiceHelper.sendActivePushChannel(NetDiskApplication.getInstance()
                    .getApplicationContext(),null,"ANDROID_ACTIVE_LOGOUT","0",null);
        }
    }

    public static void reportAppStart(Context context) {
        FileSystemServiceHelper.sendAppActivate3(context,null,"netdisk");
    }
}
