/*
 * Drives a single TransferThread over the shared task list: schedule creates and starts it on
 * first use and afterwards only wakes it, while stop pauses, interrupts and discards it so the
 * next schedule builds a new one. runTask starts one task under a partial wake lock and a Wi-Fi
 * lock, and shouldSkip tells the thread when transfers are blocked.
 */
package com.baidu.netdisk.task;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetworkUtils;

import java.util.List;

class TaskScheduler {
    private final List<TransferTask> tasks;
    private final Object lock;
    private TransferThread transferThread;
    TransferTask currentTask;

    public TaskScheduler(List<TransferTask> tasks, Object lock) {
        this.tasks = tasks;
        this.lock = lock;
    }

    void schedule() {
        if (this.transferThread != null) {
            // TransferThread waits on its own monitor, so notify must be issued while holding it.
            synchronized (this.transferThread) {
                this.transferThread.notify();
            }
        } 
        else {
            this.transferThread = new TransferThread(this, this.tasks, this.lock);
            this.transferThread.resumeTransfer();
            this.transferThread.start();
        }
    }

    void stop() {
        this.pause();
        if (this.transferThread != null) {
            this.transferThread.interrupt();
            this.transferThread = null;
        }
    }

    void pause() {
        if (this.transferThread != null) {
            this.transferThread.pause();
        }
        
        if (this.currentTask != null && 
            this.currentTask.getCurrentState().getState() == 104) {
            // Only a task whose state is 104 is paused and returned to its initial state; tasks in
            // other states are left alone.
            this.currentTask.pause();
            this.currentTask.updateState(this.currentTask.getInitialState());
        }
    }

    final void runTask(TransferTask task) {
        if (task != null) {
            Context context = NetDiskApplication.instance;
            PowerManager powerManager = (PowerManager) context.getSystemService("power");
            // Flag 1 is PowerManager.PARTIAL_WAKE_LOCK and, for createWifiLock, WIFI_MODE_FULL;
            // both locks are held until task.start returns.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(1, "TaskScheduler");
            wakeLock.acquire();
            
            WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
            WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(1, "TaskScheduler");
            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }
            
            // With sSuppressNotify set, the task is not started and currentTask keeps its previous
            // value.
            if (!TransferTask.sSuppressNotify) {
                this.currentTask = task;
                task.start();
            }
            
            if (wifiLock != null) {
                wifiLock.release();
            }
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }

    /**
     * True when any condition blocks transfers: no network, sSuppressNotify set, isDownloadAtWifi
     * true without Wi-Fi, no account token, or external storage not mounted.
     */
    final boolean shouldSkip(TransferTask task) {
        return !NetworkUtils.isNetworkConnected(NetDiskApplication.instance) ||
            TransferTask.sSuppressNotify ||
            (NetDiskUtils.isDownloadAtWifi() && !NetworkUtils.isWifiConnected(NetDiskApplication.instance)) ||
            AccountUtils.getInstance().getBduss() == null ||
            "".equals(AccountUtils.getInstance().getBduss()) ||
            !NetDiskUtils.isExternalStorageMounted();
    }
}
