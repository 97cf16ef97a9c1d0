/*
 * Static helpers over ConfigStore2 that read and reset a stored diff success flag and a diff
 * cursor.
 */
package com.baidu.netdisk.io.model.filesystem;

import com.baidu.netdisk.util.config.ConfigStore2;

public class FileDiffOperator {

    private FileDiffOperator() {
    }

    public static boolean isSuccessful() {
        return ConfigStore2.getBoolean("diff_result", false);
    }

    public static String getCursor() {
        return ConfigStore2.getString("diff_cursor", (String) null);
    }

    public static void initDiffConfig() {
        // put data
        ConfigStore2.putBoolean("diff_result", false);
        // Stores the text "null", so getCursor then returns that four-letter string rather than a
        // null reference.
        ConfigStore2.putString("diff_cursor", "null");
        ConfigStore2.apply();
    }

}
