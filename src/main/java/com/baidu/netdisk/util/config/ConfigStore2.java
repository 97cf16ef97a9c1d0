package com.baidu.netdisk.util.config;

import android.text.TextUtils;

import com.baidu.netdisk.account.AccountUtils;

/**
 * The signed-in user's settings (backup switches, sort rule, versions of cached lists ...), kept
 * in a SharedPreferences file of the application context named after the user id
 * ("baidunetdisk_" + uid, or "baidunetdisk" before sign-in). A put is seen by the getters at once
 * and reaches the file on {@link #commit()} or {@link #apply()}; {@link #reload()} switches to the
 * file of the user now signed in.
 */
public final class ConfigStore2 {

    static final String PREFS_PREFIX = "baidunetdisk";

    private static final ConfigStore.Store STORE = new ConfigStore.Store() {
        @Override
        String defaultName() {
            return userPrefsName();
        }
    };

    private ConfigStore2() {
    }

    static String userPrefsName() {
        String uid = AccountUtils.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            return PREFS_PREFIX;
        }
        return PREFS_PREFIX + "_" + uid;
    }

    // ------------------------------------------------------------------ read

    public static boolean contains(String key) {
        return STORE.contains(key);
    }

    /** Same as contains. */
    public static boolean has(String key) {
        return STORE.contains(key);
    }

    /** Same as contains. */
    public static boolean hasKey(String key) {
        return STORE.contains(key);
    }

    /** @return whether the boolean flag under key is set to true */
    public static boolean getFlag(String key) {
        return STORE.getBoolean(key, false);
    }

    /** @return whether the boolean flag under key is set to true */
    public static boolean isFlagSet(String key) {
        return STORE.getBoolean(key, false);
    }

    public static int get(String key, int defValue) {
        return STORE.getInt(key, defValue);
    }

    public static long get(String key, long defValue) {
        return STORE.getLong(key, defValue);
    }

    public static String get(String key, String defValue) {
        return STORE.getString(key, defValue);
    }

    public static boolean get(String key, boolean defValue) {
        return STORE.getBoolean(key, defValue);
    }

    public static boolean getBoolean(String key) {
        return STORE.getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return STORE.getBoolean(key, defValue);
    }

    /** @return the value, or 0 when there is none */
    public static int getInt(String key) {
        return STORE.getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return STORE.getInt(key, defValue);
    }

    /** @return the value, or 0 when there is none */
    public static long getLong(String key) {
        return STORE.getLong(key, 0L);
    }

    public static long getLong(String key, long defValue) {
        return STORE.getLong(key, defValue);
    }

    /** @return the value, or 0 when there is none */
    public static long getLongValue(String key) {
        return STORE.getLong(key, 0L);
    }

    /** @return the value, or null when there is none */
    public static String getString(String key) {
        return STORE.getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return STORE.getString(key, defValue);
    }

    // ------------------------------------------------------------------ write

    public static void put(String key, int value) {
        STORE.put(key, Integer.valueOf(value));
    }

    public static void put(String key, long value) {
        STORE.put(key, Long.valueOf(value));
    }

    public static void put(String key, boolean value) {
        STORE.put(key, Boolean.valueOf(value));
    }

    public static void put(String key, String value) {
        STORE.put(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        STORE.put(key, Boolean.valueOf(value));
    }

    /** Same as putBoolean. */
    public static void setBoolean(String key, boolean value) {
        STORE.put(key, Boolean.valueOf(value));
    }

    public static void putInt(String key, int value) {
        STORE.put(key, Integer.valueOf(value));
    }

    public static void putLong(String key, long value) {
        STORE.put(key, Long.valueOf(value));
    }

    public static void putString(String key, String value) {
        STORE.put(key, value);
    }

    public static void remove(String key) {
        STORE.remove(key);
    }

    /** Writes the changes to the settings file; returns whether that succeeded. */
    public static boolean commit() {
        return STORE.commit();
    }

    /** Writes the changes to the settings file in the background. */
    public static void apply() {
        STORE.apply();
    }

    /** Drops changes not yet committed and opens the settings file of the user now signed in. */
    public static void reload() {
        STORE.reload(userPrefsName());
    }

    /**
     * Removes every setting of the user whose file is open (on sign-out) and opens the file of
     * the user now signed in.
     */
    public static void resetUserConfig() {
        STORE.clear();
        STORE.commit();
        STORE.reload(userPrefsName());
    }
}
