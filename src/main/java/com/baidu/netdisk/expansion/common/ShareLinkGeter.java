/*
 * Requests a share link for one remote path and reports the outcome through a ShareCallBack. The
 * lazily created singleton wraps the path in a one-element list and passes it, together with a
 * ResultReceiver, to FileSystemServiceHelper.shareFiles. The receiver maps result code 1 to a
 * success callback carrying the link read from Intent.EXTRA_TEXT. It maps result code 2 to a
 * failure toast followed by the failure callback.
 */
package com.baidu.netdisk.expansion.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareLinkGeter {

    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed instance.
     */
    private static volatile ShareLinkGeter sInstance;

    private Map<String, String> linkCache = new HashMap<String, String>();

    private ShareLinkGeter() {
    }

    public static ShareLinkGeter getInstance() {
        if (sInstance == null) {
            synchronized (ShareLinkGeter.class) {
                if (sInstance == null) {
                    sInstance = new ShareLinkGeter();
                }
            }
        }

        return sInstance;
    }

    public void fetchShareLink(final String path, final ShareCallBack callback) {
        // 调用生成分享链接的接口
        ArrayList<String> list = new ArrayList<String>();
        list.add(path);

        // The no-argument Handler binds to the calling thread's Looper, so onReceiveResult and the
        // callbacks run on that thread, and the caller must be on a thread that has a Looper.
        ResultReceiver receiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                switch (resultCode) {
                // 获取成功
                case 1:
                    final String shareLink = resultData.getString(Intent.EXTRA_TEXT);
                    NetdiskLog.b("ShareLinkGeter", "获取链接：path[" + path + "];Link[" + shareLink + "]");
                    callback.onGetLinkSuccess(path, shareLink);
                    break;
                // 获取失败
                case 2:
                    ToastUtils.showToastById(R.string.copy_link_failed);
                    callback.onGetLinkFailed();
                    break;
                // For any other result code neither callback is invoked, so the caller hears
                // nothing back.
                default:
                    break;
                }
            }
        };
        FileSystemServiceHelper.shareFiles(NetDiskApplication.instance, receiver, list);
    }
}
