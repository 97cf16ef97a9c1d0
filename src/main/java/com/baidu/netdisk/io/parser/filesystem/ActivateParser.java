/*
 * Handles the reply to an activation request using only the HTTP status code, never the body. On
 * status 200 with a usable action, the current time formatted by NetDiskUtils.formatDate is saved
 * in ConfigStore2 under the action as key. The method always returns null.
 */
package com.baidu.netdisk.io.parser.filesystem;

import android.text.TextUtils;

import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.config.ConfigStore2;

import org.apache.http.HttpResponse;

/**
 * 激活用户注册码API接口返回结果解析
 */
public class ActivateParser implements IApiResultParseable<Void> {

    private static final String TAG = "ActivateParser";

    private String mAction;

    public ActivateParser(String action) {
        mAction = action;
    }

    @Override
    public Void parse(HttpResponse apiResult) {

        Void result = null;

        final int stausCode = apiResult.getStatusLine().getStatusCode();
        NetdiskLog.i(TAG, "ActivateParser:response:stausCode::" + stausCode);

        String date;
        switch (stausCode) {
            case 200:
                // A null action skips the write. An empty action or "ANDROID_ACTIVE_LOGOUT" also
                // stores nothing, so only other action names get a date recorded.
                if (mAction != null) {
                    date = NetDiskUtils.formatDate(System.currentTimeMillis());
                    if (!TextUtils.isEmpty(mAction) && !"ANDROID_ACTIVE_LOGOUT".equals(mAction)) {
                        ConfigStore2.putString(mAction, date);
                        ConfigStore2.apply();
                    }
                }
                break;
            default:
                NetdiskLog.i(TAG, "ActivateResponse:stausCode:" + stausCode);
                break;
        }
        return result;
    }
}
