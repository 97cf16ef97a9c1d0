package com.baidu.netdisk.util;

import android.content.Context;

/**
 * The user's download directory, as kept by {@link SettingUtils}.
 */
public final class Setting {

    private Setting() {
    }

    /**
     * The local directory downloads go to, without a trailing "/".
     */
    public static String getDownloadRoot(Context context) {
        return SettingUtils.getDefaultDirectory(context);
    }

    /**
     * The directory a file opened from the cloud is saved in; the same as the download root.
     */
    public static String getSavePath(Context context) {
        return SettingUtils.getDownloadPath(context);
    }
}
