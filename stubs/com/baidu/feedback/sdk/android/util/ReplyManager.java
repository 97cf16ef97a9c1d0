/* Stand-in for the Baidu feedback SDK (com.baidu.feedback.sdk.android), which can't be had here:
 * keeps the ids of read replies that could not be reported, to report them with the next one. */
package com.baidu.feedback.sdk.android.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Ids of read replies the server has not been told about yet, kept in the "feedback_sdk"
 * preferences as a comma-separated list.
 */
public final class ReplyManager {

    private static final String PREFS = "feedback_sdk";
    private static final String KEY_READ = "unreported_read_replies";

    private ReplyManager() {
    }

    /** Adds msgIds to the stored ids (each id once). */
    public static synchronized void saveReadReply(Context context, List<Integer> msgIds) {
        List<Integer> all = getReadReply(context);
        for (Integer id : msgIds) {
            if (id != null && !all.contains(id)) {
                all.add(id);
            }
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_READ, TextUtils.join(",", all)).commit();
    }

    /** The stored ids, oldest first. */
    public static synchronized List<Integer> getReadReply(Context context) {
        List<Integer> ids = new ArrayList<Integer>();
        String text = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_READ, "");
        for (String part : text.split(",")) {
            if (part.length() > 0) {
                try {
                    ids.add(Integer.valueOf(part));
                } catch (NumberFormatException e) {
                    // skip a damaged entry
                }
            }
        }
        return ids;
    }

    /** Forgets the stored ids once the server has them. */
    public static synchronized void clearReadReply(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_READ).commit();
    }
}
