package com.baidu.netdisk.ui.presenter;

import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetDiskUtils;

public class RestTaskProgressQueryPolling {
    private static RestTaskProgressQueryPolling instance = null;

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
        // Same class lock the receiver uses, so the polling flag and queued message 100 change
        // together.
        synchronized (RestTaskProgressQueryPolling.class) {
            if (polling) {
                NetdiskLog.log("PollingUtil", "polling is runnng");
            } else {
                // Drops a pending delayed poll, so starting during the wait queries now instead of
                // leaving a second timer queued.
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

    int failCount = 0;
    boolean polling = false;

    /**
     * 开始定时器
     */
    final void beginPolling() {
        // The receiver clears this when the result arrives, so it marks only a query in flight,
        // not the wait between polls.
        polling = true;
        runQueryInBackground();
    }

    /**
     * Milliseconds: 5000 in quick mode, 180000 in foreground, 1200000 otherwise; read at each
     * reschedule, so a mode change applies from the next delay.
     */
    final long getPollInterval() {
        // 快速轮询模式下每5秒查询一次
        if (quickPolling) {
            return 5 * 1000;
        }
        // 前台时每3分钟查询一次，否则每20分钟查询一次
        return NetDiskUtils.isAppInForeground() ? 3 * 60 * 1000 : 20 * 60 * 1000;
    }

    ResultReceiver receiver = new RestTaskProgressQueryPolling$QueryTaskProgressReceiver(new Handler(), this);
    boolean quickPolling = false;

    public void setQuickPolling(boolean isDownloadProcess) {
        quickPolling = isDownloadProcess;
    }
}
