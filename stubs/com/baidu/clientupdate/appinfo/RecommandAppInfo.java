/* Stand-in for the Baidu client update SDK (com.baidu.clientupdate), which can't be had here:
 * the "recommandapp" part of an update check answer. */
package com.baidu.clientupdate.appinfo;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An app the server recommends alongside the update: its name, package, icon and download address.
 */
public class RecommandAppInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mName;
    public String mPackageName;
    public String mIconUrl;
    public String mDownurl;

    /** Builds the entry from the answer's "recommandapp" object; null when there is none. */
    public static RecommandAppInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        RecommandAppInfo info = new RecommandAppInfo();
        info.mName = json.optString("name", null);
        info.mPackageName = json.optString("package", null);
        info.mIconUrl = json.optString("icon", null);
        info.mDownurl = json.optString("downurl", null);
        return info;
    }
}
