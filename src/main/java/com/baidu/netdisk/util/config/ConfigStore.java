/*
 * Global settings live in one lazily loaded Store behind static getters and setters. The Store
 * keeps two maps and a flag: values is what every getter reads (file contents plus uncommitted
 * changes), pending holds the changes still to be written, and cleared marks a clear not yet
 * written. Every access first runs ensureLoaded, which opens the file on first use. If the
 * application context was missing then, ensureLoaded opens the file on a later access and replays
 * the pending changes. commit copies pending and the clear into one SharedPreferences editor and
 * empties them only when the write succeeds.
 */
package com.baidu.netdisk.util.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.netdisk.NetDiskApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's global settings (account, channel, switches shared by every user), kept in the
 * SharedPreferences file "globalbaidunetdisk" of the application context. A put is seen by the
 * getters at once and reaches the file on {@link #commit()}.
 */
public final class ConfigStore {

    /**
     * The file name is used both for the first load and for reload.
     */
    static final String PREFS_NAME = "globalbaidunetdisk";

    /**
     * One Store is shared by all static methods. Its synchronized methods serialize access from
     * any thread, and nothing is read from disk until the first call.
     */
    private static final Store STORE = new Store();

    private ConfigStore() {
    }

    // ------------------------------------------------------------------ read

    public static boolean contains(String key) {
        return STORE.contains(key);
    }

    /** @return whether the boolean flag under key is set to true */
    public static boolean hasFlag(String key) {
        return STORE.getBoolean(key, false);
    }

    public static String get(String key, String defValue) {
        return STORE.getString(key, defValue);
    }

    public static long get(String key, long defValue) {
        return STORE.getLong(key, defValue);
    }

    public static int get(String key, int defValue) {
        return STORE.getInt(key, defValue);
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

    public static long getLong(String key, long defValue) {
        return STORE.getLong(key, defValue);
    }

    /** @return the value, or null when there is none */
    public static String getString(String key) {
        return STORE.getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return STORE.getString(key, defValue);
    }

    // ------------------------------------------------------------------ write

    public static void put(String key, String value) {
        STORE.put(key, value);
    }

    public static void put(String key, long value) {
        // The boxed type chosen here decides which editor put runs at commit, so a long is written
        // with putLong and an int with putInt.
        STORE.put(key, Long.valueOf(value));
    }

    public static void put(String key, int value) {
        STORE.put(key, Integer.valueOf(value));
    }

    public static void put(String key, boolean value) {
        STORE.put(key, Boolean.valueOf(value));
    }

    public static void putBoolean(String key, boolean value) {
        STORE.put(key, Boolean.valueOf(value));
    }

    /** Same as putBoolean. */
    public static void setBoolean(String key, boolean value) {
        STORE.put(key, Boolean.valueOf(value));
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

    /** Removes every setting (written on the next commit). */
    public static void clear() {
        STORE.clear();
    }

    /** Writes the changes to the settings file; returns whether that succeeded. */
    public static boolean commit() {
        return STORE.commit();
    }

    /** Drops changes not yet committed and reads the settings file again. */
    public static void reload() {
        // Pending puts, removes and clears are lost. If the application context is still null, the
        // view stays empty until a later access finds the context.
        STORE.reload(PREFS_NAME);
    }

    /**
     * A settings file of the application context with an in-memory view: writes are seen at once
     * and kept as pending changes until commit or apply writes them.
     */
    static class Store {

        /**
         * This is null until the first access, and ensureLoaded uses it to tell first use from a
         * later retry.
         */
        private String prefsName;

        /**
         * This stays null while the application context is unavailable. Reads and writes then work
         * on the in-memory maps only, and commit returns false.
         */
        private SharedPreferences prefs;

        private final Map<String, Object> values = new HashMap<String, Object>();

        /** Keys changed since the last write; a null value means removed. */
        private final Map<String, Object> pending = new HashMap<String, Object>();

        /**
         * clear sets this so the next write wipes the file before applying pending; a write resets
         * it.
         */
        private boolean cleared;

        Store() {
        }

        /** @return the name of the file this store opens when first used */
        String defaultName() {
            return ConfigStore.PREFS_NAME;
        }

        /** Opens the named file, dropping pending changes. */
        synchronized void reload(String name) {
            prefsName = name;
            prefs = null;
            values.clear();
            pending.clear();
            cleared = false;
            Context context = NetDiskApplication.getInstance();
            if (context != null) {
                prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
                // Every stored entry is loaded, so later getters never touch SharedPreferences
                // directly.
                values.putAll(prefs.getAll());
            }
        }

        synchronized String getName() {
            ensureLoaded();
            return prefsName;
        }

        private void ensureLoaded() {
            if (prefsName == null) {
                // On first use, the default file is opened.
                reload(defaultName());
            } else if (prefs == null && NetDiskApplication.getInstance() != null) {
                // The application context arrived after the first use: keep the changes made so far.
                Map<String, Object> keep = new HashMap<String, Object>(pending);
                // reload resets cleared and both maps, so the pending copy and the flag are saved
                // first.
                boolean wasCleared = cleared;
                reload(prefsName);
                cleared = wasCleared;
                // A clear made before the context arrived must hide the file's entries, so the
                // freshly loaded values are dropped again. Only changes made after that clear
                // remain in keep.
                if (wasCleared) {
                    values.clear();
                }
                // setValue applies each change to values again and records it in pending, so the
                // next commit writes it.
                for (Map.Entry<String, Object> entry : keep.entrySet()) {
                    setValue(entry.getKey(), entry.getValue());
                }
            }
        }

        synchronized boolean contains(String key) {
            ensureLoaded();
            // This is true right after an uncommitted put and false right after remove, since
            // values already reflects pending changes.
            return values.containsKey(key);
        }

        synchronized Object getValue(String key) {
            ensureLoaded();
            return values.get(key);
        }

        String getString(String key, String defValue) {
            Object value = getValue(key);
            // Non-string values are turned into text, so a stored Boolean true reads as "true" and
            // a Long 42 as "42".
            return value == null ? defValue : String.valueOf(value);
        }

        boolean getBoolean(String key, boolean defValue) {
            Object value = getValue(key);
            if (value instanceof Boolean) {
                return ((Boolean) value).booleanValue();
            }
            if (value instanceof String) {
                return Boolean.parseBoolean((String) value);
            }
            if (value instanceof Number) {
                // Any nonzero number counts as true: 2 gives true and 0 gives false. An unparsable
                // string gives false, not defValue, because parseBoolean returns false for
                // anything but "true", ignoring case.
                return ((Number) value).intValue() != 0;
            }
            return defValue;
        }

        long getLong(String key, long defValue) {
            Object value = getValue(key);
            if (value instanceof Number) {
                return ((Number) value).longValue();
            }
            if (value instanceof String) {
                try {
                    // Surrounding blanks are allowed, so " 42 " gives 42, while "4x" falls to
                    // defValue.
                    return Long.parseLong(((String) value).trim());
                } catch (NumberFormatException e) {
                    return defValue;
                }
            }
            return defValue;
        }

        int getInt(String key, int defValue) {
            Object value = getValue(key);
            if (value instanceof Number) {
                // intValue truncates a stored Long outside int range, so 4294967297 gives 1.
                return ((Number) value).intValue();
            }
            if (value instanceof String) {
                try {
                    return Integer.parseInt(((String) value).trim());
                } catch (NumberFormatException e) {
                    return defValue;
                }
            }
            return defValue;
        }

        synchronized void put(String key, Object value) {
            ensureLoaded();
            setValue(key, value);
        }

        private void setValue(String key, Object value) {
            // Putting a null string acts like remove: the key leaves the view, and a null in
            // pending marks it for removal.
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
            pending.put(key, value);
        }

        synchronized void remove(String key) {
            ensureLoaded();
            values.remove(key);
            // The null entry tells fillEditor to remove the key from the file.
            pending.put(key, null);
        }

        synchronized void clear() {
            ensureLoaded();
            values.clear();
            // Earlier pending changes are dropped because the clear written at commit wipes the
            // whole file anyway.
            pending.clear();
            cleared = true;
        }

        synchronized boolean commit() {
            ensureLoaded();
            SharedPreferences.Editor editor = fillEditor();
            if (editor == null) {
                // No file is open yet, so pending and cleared are kept for a later commit to
                // write.
                return false;
            }
            boolean ok = editor.commit();
            if (ok) {
                // Only a successful write clears the pending state. After a failure, the next
                // commit sends the same changes again.
                pending.clear();
                cleared = false;
            }
            return ok;
        }

        synchronized void apply() {
            ensureLoaded();
            SharedPreferences.Editor editor = fillEditor();
            if (editor == null) {
                return;
            }
            editor.apply();
            // apply writes in the background and reports nothing, so pending is emptied at once
            // whatever the outcome.
            pending.clear();
            cleared = false;
        }

        private SharedPreferences.Editor fillEditor() {
            if (prefs == null) {
                return null;
            }
            SharedPreferences.Editor editor = prefs.edit();
            if (cleared) {
                // SharedPreferences runs an editor's clear before its puts, so the pending values
                // survive the wipe.
                editor.clear();
            }
            for (Map.Entry<String, Object> entry : pending.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value == null) {
                    editor.remove(key);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, ((Boolean) value).booleanValue());
                } else if (value instanceof Integer) {
                    editor.putInt(key, ((Integer) value).intValue());
                } else if (value instanceof Long) {
                    editor.putLong(key, ((Long) value).longValue());
                } else if (value instanceof Float) {
                    editor.putFloat(key, ((Float) value).floatValue());
                } else {
                    // Any other type, for example a Double, is stored as its string form, so it
                    // reads back as a String after the next reload.
                    editor.putString(key, String.valueOf(value));
                }
            }
            return editor;
        }
    }
}
