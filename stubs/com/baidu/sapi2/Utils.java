/* Stand-in for the Baidu passport SDK (com.baidu.sapi2), which can't be had here: the SDK's small
 * helpers for checking what a user typed, reading the device id and opening pages. */
package com.baidu.sapi2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Checks on user input (names, passwords, phone numbers, e-mail addresses) and device helpers.
 */
public final class Utils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /** Longest user name, counted with two units for each Chinese character. */
    private static final int MAX_USERNAME_UNITS = 14;

    private static final int MIN_PASSWORD_LENGTH = 6;

    private static final int MAX_PASSWORD_LENGTH = 14;

    private Utils() {
    }

    /**
     * @return true when the text has something other than blanks in it
     */
    public static boolean isValid(String text) {
        return text != null && text.trim().length() > 0;
    }

    /**
     * A password has 6 to 14 characters and no blanks.
     */
    public static boolean isValidPassword(String password) {
        if (password == null || password.length() < MIN_PASSWORD_LENGTH
                || password.length() > MAX_PASSWORD_LENGTH) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            if (Character.isWhitespace(password.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * A mobile number has 11 digits and starts with 1.
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * A user name is made of letters, digits, underscores and Chinese characters, at most 14
     * units long where a Chinese character counts two.
     */
    public static boolean isValidUsername(String username) {
        if (!isValid(username)) {
            return false;
        }
        int units = 0;
        for (int i = 0; i < username.length(); i++) {
            char c = username.charAt(i);
            if (c >= 0x4E00 && c <= 0x9FA5) {
                units += 2;
            } else if ((c < 0x80 && Character.isLetterOrDigit(c)) || c == '_') {
                units += 1;
            } else {
                return false;
            }
        }
        return units <= MAX_USERNAME_UNITS;
    }

    /**
     * @return the phone's device id, or the Android id when the device id can't be read, or null
     */
    public static String getIMEI(Context context) {
        if (context == null) {
            return null;
        }
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            id = null;
        } catch (UnsupportedOperationException e) {
            id = null;
        }
        if (!isValid(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    /**
     * Opens a web page in the browser.
     *
     * @return false when no app can show it
     */
    public static boolean startWap(String url, Context context) {
        if (context == null || !isValid(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Takes text as a file path, with or without a file:// prefix.
     *
     * @return the file when it exists, else null
     */
    public static File createFileByName(String name) {
        if (!isValid(name)) {
            return null;
        }
        String path = name.trim();
        if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
            if (path == null) {
                return null;
            }
        }
        File file = new File(path);
        return file.isFile() ? file : null;
    }
}
