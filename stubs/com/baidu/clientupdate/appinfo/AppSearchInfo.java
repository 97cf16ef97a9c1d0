/* Stand-in for the Baidu client update SDK (com.baidu.clientupdate), which can't be had here:
 * the "appsearch" part of an update check answer. */
package com.baidu.clientupdate.appinfo;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * App-store entry the server may name for the app: its package, name and download address.
 */
public class AppSearchInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mPackageName;
    public String mName;
    public String mDownurl;

    /** Builds the entry from the answer's "appsearch" object; null when there is none. */
    public static AppSearchInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        AppSearchInfo info = new AppSearchInfo();
        info.mPackageName = json.optString("package", null);
        info.mName = json.optString("name", null);
        info.mDownurl = json.optString("downurl", null);
        return info;
    }
}
