/* Stand-in for the Baidu client update SDK (com.baidu.clientupdate), which can't be had here:
 * the "rule" part of an update check answer. */
package com.baidu.clientupdate.appinfo;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * How often the server wants the app to check again, and whether a launch-time check may prompt.
 */
public class RuleInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Seconds between two launch-time checks; 0 when the server sets no limit. */
    public long mInterval;
    /** "1" when a launch-time check may show its prompt. */
    public String mPrompt;

    /** Builds the rule from the answer's "rule" object; null when there is none. */
    public static RuleInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        RuleInfo info = new RuleInfo();
        info.mInterval = json.optLong("interval", 0L);
        info.mPrompt = json.optString("prompt", null);
        return info;
    }
}
