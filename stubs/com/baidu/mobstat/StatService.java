/* Stand-in for the Baidu mobile statistics SDK (com.baidu.mobstat), which can't be had here: it
 * keeps what the app reports (channel, send delay, page resume/pause counts) in memory and sends
 * nothing anywhere. */
package com.baidu.mobstat;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the page visits and settings the app reports to the statistics service.
 */
public class StatService {

    private static String appChannel = null;

    private static int logSenderDelaySeconds = 0;

    private static final Map<String, Integer> RESUMES = new HashMap<String, Integer>();

    private static final Map<String, Integer> PAUSES = new HashMap<String, Integer>();

    private StatService() {
    }

    /** Sets the distribution channel reported with the statistics. */
    public static synchronized void setAppChannel(String channel) {
        appChannel = channel;
    }

    /** Sets how long after start-up the statistics are sent, in seconds. */
    public static synchronized void setLogSenderDelayed(int seconds) {
        logSenderDelaySeconds = seconds;
    }

    /** A page (activity) comes to the front. */
    public static synchronized void onResume(Context context) {
        count(RESUMES, context);
    }

    /** A page (activity) leaves the front. */
    public static synchronized void onPause(Context context) {
        count(PAUSES, context);
    }

    public static synchronized String getAppChannel() {
        return appChannel;
    }

    public static synchronized int getLogSenderDelayed() {
        return logSenderDelaySeconds;
    }

    /** @return how often the page of this class was resumed */
    public static synchronized int getResumeCount(Class<?> page) {
        Integer n = RESUMES.get(page.getName());
        return n == null ? 0 : n.intValue();
    }

    /** @return how often the page of this class was paused */
    public static synchronized int getPauseCount(Class<?> page) {
        Integer n = PAUSES.get(page.getName());
        return n == null ? 0 : n.intValue();
    }

    private static void count(Map<String, Integer> counts, Context context) {
        if (context == null) {
            return;
        }
        String key = context.getClass().getName();
        Integer n = counts.get(key);
        counts.put(key, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
    }
}
