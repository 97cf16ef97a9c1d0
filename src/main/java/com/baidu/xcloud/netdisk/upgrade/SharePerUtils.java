/*
 * Thin string get and put helpers over a named preferences file opened in private mode.
 */
package com.baidu.xcloud.netdisk.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.netdisk.util.NetdiskLog;

public class SharePerUtils {

    public static boolean putValue(Context context, String fileName, String key, String value) {
        // Rejects a null context and an empty file name, key or value, so "" is never stored;
        // false means nothing was written.
        if (context == null || TextUtils.isEmpty(key)
                || TextUtils.isEmpty(fileName)
                || TextUtils.isEmpty(value)) {
            return false;
        }
        SharedPreferences preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, value);
        editor.commit();
        NetdiskLog.info("SharePerUtils", "put key = " + key + ", value = " + value);
        return true;
    }

    public static String getValue(Context context, String fileName, String key) {
        if (context == null) {
            return null;
        }
        SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // A missing key gives ""; unlike putValue, only the context is checked here.
        String value = pref.getString(key, "");
        NetdiskLog.info("SharePerUtils", "get value = " + value + "from " + fileName + "where key = " + key);
        return value;

    }
}
