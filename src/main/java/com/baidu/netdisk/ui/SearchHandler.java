/*
 * Handles messages for SearchActivity. It logs each message code, finishes the activity for code
 * 200 or 201, and ignores every other code.
 */
package com.baidu.netdisk.ui;

import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.util.NetdiskLog;

class SearchHandler extends Handler {
    /**
     * A strong reference to the activity, unlike the weak references held by SettingsHandler and
     * TransferListHandler.
     */
    final SearchActivity activity;

    SearchHandler(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // 处理每个msg
        NetdiskLog.info("SearchActivity", "msg id " + msg.what);
        switch (msg.what) {

        case 200:
        case 201:
            activity.finish();
            break;

        default:
            break;
        }
    }
}
