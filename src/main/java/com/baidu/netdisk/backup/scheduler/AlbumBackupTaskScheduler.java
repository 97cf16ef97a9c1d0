/*
 * Runs album backup tasks one after another on the calling thread until no eligible task is left,
 * a stop is requested, or a device or account condition fails. Each round, under the caller's
 * lock, it picks a task in state 100 from the photo list, or failing that from the video list,
 * provided that kind of backup is enabled. It then starts the task outside the lock while holding
 * a wake lock and a Wi-Fi lock. Each outcome is both sent to the callback and returned as a
 * BackupInfo: type 6 when a task starts, type 2 with a code when a run ends, and type 5 after
 * stop.
 */
package com.baidu.netdisk.backup.scheduler;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.backup.BackupInfo;
import com.baidu.netdisk.backup.IBackupCallback;
import com.baidu.netdisk.backup.albumbackup.AlbumBackupRestoreManager;
import com.baidu.netdisk.backup.albumbackup.model.AlbumBackupBean;
import com.baidu.netdisk.task.BackupTask;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.BatteryPowerListener;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetworkUtils;

import java.util.List;

/**
 *
 * 处理相册备份的备份策略，负责相册备份的具体任务调度
 *
 */
public class AlbumBackupTaskScheduler {

    // 照片上传队列和视频上传队列
    private List<TransferTask> videoTasks;
    private List<TransferTask> photoTasks;

    // 对象停止标志
    private volatile boolean interrupt;
    private final IBackupCallback callback;

    public AlbumBackupTaskScheduler(List<TransferTask> photoTasks, List<TransferTask> videoTask, IBackupCallback callback) {
        this.photoTasks = photoTasks;
        this.videoTasks = videoTask;
        this.callback = callback;
        interrupt = false;
    }

    void stop() {
        interrupt = true;
    }

    /**
     * 执行一项备份任务，负责电源锁和wifi锁的申请及释放；
     *
     * @param task
     */
    private void executeTask(TransferTask task) {
        // Wake and Wi-Fi locks are held only while start runs; with sSuppressNotify set the task
        // is skipped but the locks are still taken and released.
        if (task != null) {
            // 加锁保证进程不被杀死
            PowerManager power = (PowerManager)NetDiskApplication.instance.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock mPowerWakelock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "AlbumBackupTaskScheduler");
            mPowerWakelock.acquire();

            WifiManager wifiManager = (WifiManager)NetDiskApplication.instance.getSystemService(Context.WIFI_SERVICE);
            WifiManager.WifiLock mWifilock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "AlbumBackupTaskScheduler");
            if (!mWifilock.isHeld()) {
                mWifilock.acquire();
            }
            /*
             * TaskTransfer任务处理状态通知开关
             */
            if (!TransferTask.sSuppressNotify) {
                task.start();
            }
            if (mWifilock != null) {
                mWifilock.release();
            }

            if (mPowerWakelock != null) {
                mPowerWakelock.release();
            }
        }
    }

    /**
     * 任务调度的核心方法
     *
     * 依次执行照片和视频队列中的任务，结束或中断时把状态回传给外部类并返回
     *
     * @param objLock
     * @return 结束或中断时的备份状态
     */
    protected BackupInfo scheduleTask(Integer objLock) {
        // Clearing the flag here lets a scheduler stopped earlier run again on the next call.
        interrupt = false;
        // 处理相册照片队列和相册视频队列
        while (!interrupt) {
            TransferTask task = null;
            synchronized (objLock) {
                // 照片备份队列非空，照片备份权限设置开启才会从照片队列取任务
                if (!photoTasks.isEmpty() && AlbumBackupRestoreManager.getInstance().isPhotoBackupEnabled()) {
                    // 从队尾开始查找状态码为 100 的任务
                    for (int j = photoTasks.size() - 1; j >= 0; j--) {
                        task = photoTasks.get(j);
                        if (task.getCurrentState().getState() == 100) {
                            break;
                        }
                        task = null;
                    }
                } else {
                    // 照片备份队列不为空 而 照片备份权限关闭时提示警告
                    if (!photoTasks.isEmpty()) {
                        NetdiskLog.debug("AlbumBackupTaskScheduler", "photo task permission deny");
                        // A type 2, state 101 event is sent on every round in which photos are
                        // queued but photo backup is off.
                        notifyBackupInfo(2, 101);
                    }

                }
                // 照片队列没有可执行的任务时，从视频队列取任务
                if (!videoTasks.isEmpty() && task == null) {
                    // Videos are considered only if no photo task was picked, so photos always go
                    // first.
                    if (!AlbumBackupRestoreManager.getInstance().isVideoBackupEnabled()) {
                        NetdiskLog.debug("AlbumBackupTaskScheduler", "photo task permission deny");
                        notifyBackupInfo(2, 101);
                    } else {
                        for (int j = videoTasks.size() - 1; j >= 0; j--) {
                            task = videoTasks.get(j);
                            if (task.getCurrentState().getState() == 100) {
                                break;
                            }
                            task = null;
                        }
                    }
                }
                // 照片和视频都没能获取到需要执行的任务
                if (task == null) {
                    NetdiskLog.debug("AlbumBackupTaskScheduler", "scheduleTask task is null");
                    // With nothing to run, the run ends as type 2 with state 0.
                    return notifyBackupInfo(2, 0);
                }
                // 满足中断条件时退出
                if (TaskMatchInterruptCondition(task)) {
                    NetdiskLog.debug("AlbumBackupTaskScheduler", "task TaskMatchInterruptCondition");
                    return checkInterrupt();
                }
            }
            // startTask returns true, so after each task the loop goes round again until one of
            // the returns above fires or stop() is called.
            if (!startTask(task)) {
                NetdiskLog.info("AlbumBackupTaskScheduler", "backupend in schedule");
                return notifyBackupInfo(2, 0);
            }
        }
        // 被停止时的回调通知
        return notifyBackupInfo(5, 0);
    }

    /**
     * 生成备份状态并回传给外部类
     *
     * @param type
     * @param state
     * @return 生成的备份状态
     */
    private BackupInfo notifyBackupInfo(int type, int state) {
        BackupInfo bi = new BackupInfo(type);
        bi.setState(state);
        // The total field is filled with the manager's getBackupType() value, not with a file
        // count.
        bi.setTotal(AlbumBackupRestoreManager.getInstance().getBackupType());
        if (callback != null) {
            callback.onBackupCallback(bi);
        }
        return bi;
    }

    /**
     * @return 根据中断原因生成并回传的备份状态
     */
    private BackupInfo checkInterrupt() {
        BackupInfo bi = null;
        if (BatteryPowerListener.isLowBattery()) {
            bi = notifyBackupInfo(2, 1010);
        } else if (TransferTask.sSuppressNotify) {
            bi = notifyBackupInfo(2, 1004);
        } else if (!NetDiskUtils.isExternalStorageMounted()) {
            bi = notifyBackupInfo(2, 1002);
        } else {
            bi = notifyBackupInfo(2, 0);
        }
        return bi;
    }

    private boolean startTask(TransferTask task) {
        NetdiskLog.info("AlbumBackupTaskScheduler", "start schedule task");
        notifyTaskStart(task);
        executeTask(task);
        return true;
    }

    private void notifyTaskStart(TransferTask task) {
        if (callback != null) {
            BackupInfo backupInfo = new BackupInfo(6);
            AlbumBackupBean albumBackupBean = new AlbumBackupBean(
                    task.getLocalFilePath(), ((BackupTask) task).getAlbumId());
            backupInfo.setAlbumBackupBean(albumBackupBean);
            callback.onBackupCallback(backupInfo);
        }
    }

    /**
     * 判断中断的触发条件
     * @param currentTask
     * @return 若条件触发返回true
     */
    private boolean TaskMatchInterruptCondition(TransferTask currentTask) {
        // A low battery, an empty BDUSS, no Wi-Fi, unmounted external storage or the
        // suppress-notify switch each stop the run.
        return BatteryPowerListener.isLowBattery()
                || TextUtils.isEmpty(AccountUtils.getInstance().getBduss())
                || !NetworkUtils.isWifiConnected(NetDiskApplication.getInstance())
                || !NetDiskUtils.isExternalStorageMounted()
                || TransferTask.sSuppressNotify;
    }
}
