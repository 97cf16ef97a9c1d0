/*
 * Polls a server for the progress of remaining offline tasks through one shared, lazily created
 * instance. startPolling sets the polling flag and runs a query on a new background thread; the
 * query result arrives at QueryTaskProgressReceiver, which clears the flag, reacts to finished
 * tasks and queues message 100 on pollHandler after getPollInterval. The polling, failCount and
 * quickPolling fields are shared between these paths, and the class lock guards the start and
 * reschedule steps.
 */
package com.baidu.netdisk.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.io.model.filesystem.QueryRestTaskProgressResponse;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

public class RestTaskProgressQueryPolling {
    private static RestTaskProgressQueryPolling instance = null;

    /**
     * The first call runs the constructor, which builds the receiver's Handler on the calling
     * thread.
     */
    public static RestTaskProgressQueryPolling getInstance() {
        if (instance == null) {
            synchronized (RestTaskProgressQueryPolling.class) {
                if (instance == null) {
                    instance = new RestTaskProgressQueryPolling();
                }
            }
        }
        return instance;
    }

    /**
     * The next getInstance call builds a fresh instance with its own flags and failure count.
     */
    public static void clearInstance() {
        synchronized (RestTaskProgressQueryPolling.class) {
            instance = null;
        }
    }

    /**
     * 私有构造方法
     */
    private RestTaskProgressQueryPolling() {

    }

    /**
     * 开始定时器
     */
    public void startPolling() {
        synchronized (RestTaskProgressQueryPolling.class) {
            // polling stays true from beginPolling until the receiver handles a result, so a
            // second call while a query is in flight only logs.
            if (polling) {
                NetdiskLog.log("PollingUtil", "polling is runnng");
            } else {
                // Drops any delayed message 100 queued after an earlier result before querying at
                // once.
                pollHandler.removeMessages(100);
                beginPolling();
            }
        }
    }


    /**
     * 定时器执行任务
     */
    Handler pollHandler = new RestTaskProgressHandler(this);

    /**
     * 在后台查询剩余任务进度
     */
    private void runQueryInBackground() {
        new Thread(new RestTaskQueryRunnable(this)).start();
    }

    /**
     * Counts consecutive failed queries; a result code of 1 resets it to zero.
     */
    int failCount = 0;
    boolean polling = false;

    /**
     * 开始定时器
     */
    final void beginPolling() {
        polling = true;
        runQueryInBackground();
    }

    /**
     * Example: quick mode gives 5000 ms, foreground gives 180000 ms, background gives 1200000 ms.
     */
    final long getPollInterval() {
        // 快速轮询模式下每5秒查询一次
        if (quickPolling) {
            return 5 * 1000;
        }
        // 前台时每3分钟查询一次，否则每20分钟查询一次
        return NetDiskUtils.isAppInForeground() ? 3 * 60 * 1000 : 20 * 60 * 1000;
    }

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so results are
     * delivered on that thread.
     */
    ResultReceiver receiver = new QueryTaskProgressReceiver(new Handler(), this);
    boolean quickPolling = false;

    /**
     * When true, the interval drops to 5 seconds and the completion toast is not shown.
     */
    public void setQuickPolling(boolean isDownloadProcess) {
        quickPolling = isDownloadProcess;
    }

    static class QueryTaskProgressReceiver extends ResultReceiver
    {
        private RestTaskProgressQueryPolling owner;

        public QueryTaskProgressReceiver(Handler handler, RestTaskProgressQueryPolling owner)
        {
            super(handler);
            this.owner = owner;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData)
        {
            super.onReceiveResult(resultCode, resultData);
            if (owner == null)
                return;

            // Only code 1 counts as success; every other code is a failure.
            switch (resultCode)
            {

                case 1:
                {
                    owner.failCount = 0;
                    NetdiskLog.log("PollingUtil", "query rest task progress success");
                    QueryRestTaskProgressResponse response = resultData.getParcelable("com.baidu.netdisk.EXTRA_RESULT");
                    // A success without a response only resets the failure count.
                    if (response != null)
                    {
                        NetdiskLog.log("PollingUtil", "has finish task");
                        Context context = NetDiskApplication.getInstance();
                        if (!owner.quickPolling)
                        {
                            ToastUtils.showToast(context, context.getString(R.string.complete_offline_task));
                        }

                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.baidu.netdisk.ACTION_NEW_FINISH_OFFLINE_TASK"));
                        // 刷新文件列表
                        FileSystemServiceHelper.startDiff(context, null);
                    }
                    break;
                }
                default:
                    owner.failCount++;
                    NetdiskLog.log("PollingUtil", "query rest task progress failed");
                    break;
            }

            synchronized (RestTaskProgressQueryPolling.class)
            {
                // Example: after four failures the count is 4 and a retry is queued; the fifth
                // makes it 5 and nothing more is queued.
                if (owner.failCount < 5)
                { // 查询失败连续5次后停止查询
                    owner.pollHandler.sendEmptyMessageDelayed(100, owner.getPollInterval());
                }
                // Cleared under the lock so startPolling can begin a new query.
                owner.polling = false;
            }
        }
    }
}
