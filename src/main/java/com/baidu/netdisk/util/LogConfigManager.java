/*
 * Stores a LogConfig field by field through ConfigStore, rebuilds it with defaults, and schedules
 * or cancels a repeating broadcast to AlarmReceiver. saveLogConfig and readLogConfig must use the
 * same seven keys, so renaming a key in one needs the same change in the other. stopAlarmService
 * builds the same PendingIntent as startAlarmService so that its cancel reaches the scheduled
 * alarm.
 */
package com.baidu.netdisk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.model.filesystem.LogConfig;
import com.baidu.netdisk.util.config.ConfigStore;

/**
 * Saves and reads the log config and schedules its alarm
 *
 */
public class LogConfigManager {
	
	public static void saveLogConfig(LogConfig logConfig) {
		// logConfig must not be null, because toString is called on it before anything is stored.
		NetdiskLog.debug("LogConfigManager", "saveLogConfig::" + logConfig.toString());
		ConfigStore.put("start_time", logConfig.startTime);
		ConfigStore.put("log_duration", logConfig.logDuration);
		ConfigStore.put("interval", logConfig.interval);
		ConfigStore.put("device_id", logConfig.deviceId);
		ConfigStore.put("log_level", Integer.valueOf(logConfig.logLevel));
		ConfigStore.put("user_id", logConfig.userId);
		ConfigStore.put("lastCheckTime", logConfig.lastCheckTime);
		ConfigStore.commit();
	}
	
	public static LogConfig readLogConfig() {
		LogConfig logConfig = new LogConfig();
		// A key that was never saved comes back as 0 or an empty string, so a config that was
		// never stored reads with every time, duration and interval at zero.
		logConfig.startTime = ConfigStore.get("start_time", 0l);
		logConfig.logDuration = ConfigStore.get("log_duration", 0l);
		logConfig.interval = ConfigStore.get("interval", 0l);
		logConfig.deviceId = ConfigStore.get("device_id", "");
		logConfig.logLevel = ConfigStore.get("log_level", Integer.valueOf(0));
		logConfig.userId = ConfigStore.get("user_id", "");
		logConfig.lastCheckTime = ConfigStore.get("lastCheckTime", 0l);
		NetdiskLog.debug("LogConfigManager",  "readLogConfigs::" + logConfig.toString()) ;
		return logConfig;
	}
	
	/**
     * Schedule the repeating log config alarm.
     */ 
    public static void startAlarmService() {
    	NetdiskLog.debug("LogConfigManager", "startAlarmService");
        Context content = NetDiskApplication.getInstance().getApplicationContext();
        if (content != null) {
            Intent intent = new Intent(content, AlarmReceiver.class);
            intent.setAction("com.baidu.netdisk.action_logconfig");
            // The bduss value travels as an extra so AlarmReceiver can read it when the alarm
            // fires.
            String bduss = AccountUtils.getInstance().getBduss();
            NetdiskLog.debug("LogConfigManager", "startAlarmService");
            intent.putExtra("com.baidu.netdisk.extras_budss", bduss);
            // The component, the action and request code 1 identify this PendingIntent. Extras
            // take no part in PendingIntent matching, so the cancel in stopAlarmService still
            // matches after the bduss has changed.
            PendingIntent sender = PendingIntent.getBroadcast(content, 1, intent, 0);
            AlarmManager am = (AlarmManager) content.getSystemService(Context.ALARM_SERVICE);
            // A trigger time of 0 on the elapsed-realtime clock has already passed, so the first
            // broadcast fires at once. It then repeats every AlarmReceiver.intervalMillis and
            // wakes the device if needed.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, AlarmReceiver.intervalMillis, sender);
        }
    }

    /**
     * Stop alarm service
     */
    public static void stopAlarmService() {
        Context content = NetDiskApplication.getInstance().getApplicationContext();
        if (content != null) {
            Intent intent = new Intent(content, AlarmReceiver.class);
            intent.setAction("com.baidu.netdisk.action_logconfig");
            String bduss = AccountUtils.getInstance().getBduss();
            NetdiskLog.debug("LogConfigManager", "stopAlarmService");
            intent.putExtra("com.baidu.netdisk.extras_budss", bduss);
            PendingIntent sender = PendingIntent.getBroadcast(content, 1, intent, 0);
            AlarmManager am = (AlarmManager) content.getSystemService(Context.ALARM_SERVICE);
            am.cancel(sender);
        }
    }
    
}
