/*
 * Keeps SMS backup settings in ConfigStore2: the last backup time, the chosen message types and
 * the last known cloud message count. Each setter commits at once, so a value survives even if
 * nothing else is saved afterwards.
 */
package com.baidu.netdisk.smsmms.logic;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.baidu.netdisk.util.config.ConfigStore2;

public class SmsBackupPrefs {
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public static String getBackupTime() {
        long time = ConfigStore2.getLong("smsmms_backup_time", 0L);
        // A stored value of 0 or less, including the default when nothing was saved, yields an
        // empty string; any other value is formatted to the minute.
        return (time <= 0) ? "" : DATE_FORMAT.format(new Date(time));
    }

    public static void setBackupTime(long time) {
        ConfigStore2.putLong("smsmms_backup_time", time);
        ConfigStore2.commit();
    }

    public static void setChooseTypes(boolean isSms, boolean isMms) {
        ConfigStore2.putBoolean("smsmms_backup_choose_sms", isSms);
        ConfigStore2.putBoolean("smsmms_backup_choose_mms", isMms);
        ConfigStore2.commit();
    }

    public static long getCloudCount() {
        // Defaults to 0 when no count was cached, and getCloudSmsCount falls back to this value
        // after a failed query.
        return ConfigStore2.getLong("smsmms_backup_cloud_count", 0L);
    }

    public static void setCloudCount(long cloudCount) {
        ConfigStore2.putLong("smsmms_backup_cloud_count", cloudCount);
        ConfigStore2.commit();
    }
}
