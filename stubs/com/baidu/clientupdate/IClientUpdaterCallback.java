/* Stand-in for the Baidu client update SDK (com.baidu.clientupdate), which can't be had here:
 * the callback interface that ClientUpdater reports a finished update check to. */
package com.baidu.clientupdate;

import com.baidu.clientupdate.appinfo.AppSearchInfo;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RecommandAppInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;

import org.json.JSONObject;

/**
 * Receives the outcome of one update check. Exactly one of onException, onError or onCompleted
 * follows; onFetched comes first with the raw answer when the server answered with JSON.
 */
public interface IClientUpdaterCallback {

    /** The server's raw JSON answer, before it is split into its parts. */
    void onFetched(JSONObject result);

    /** The request could not be made or read (no network, I/O failure). */
    void onException(JSONObject result);

    /** The server answered, but not with a usable update answer. */
    void onError(JSONObject errResult);

    /** The parsed answer; any part the server left out is null. */
    void onCompleted(ClientUpdateInfo clientUpdateInfo, RecommandAppInfo recommandAppInfo,
            AppSearchInfo appSearchInfo, RuleInfo ruleInfo);
}
