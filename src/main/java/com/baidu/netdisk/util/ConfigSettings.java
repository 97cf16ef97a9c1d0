/*
 * Reads two settings from ConfigStore2: the stored sort rule, and whether photo or video auto
 * backup is turned on.
 */
package com.baidu.netdisk.util;

import com.baidu.netdisk.util.config.ConfigStore2;

/**
 * 设置相关接口
 *
 */
public class ConfigSettings {

	/**
	 * 展示ＩＴＥＭ的排序方式大类
	 */
	public static int getSortRule() {
        // Any stored value other than 1, including a missing one, maps to 0.
        return ConfigStore2.getInt("sort_rule") == 1 ? 1 : 0;
	}

	/**
	 * 检查是否有自动备份的条件
	 */
    public static boolean isAutoBackupEnabled() {
        // 获取是否打开照片自动备份
        boolean photoBackupOpen = ConfigStore2.getBoolean("photo_auto_backup", false);
        boolean videoBackupOpen = ConfigStore2.getBoolean("video_auto_backup", false);
        if (photoBackupOpen || videoBackupOpen) {
            return true;
        } else {
            return false;
        }
    }
}
