/*
 * Reacts to connectivity changes by re-gating the transfer queues and starting or stopping
 * Wi-Fi-dependent jobs. Each call first broadcasts codes 102 and 103 with -5 and -1. It then picks
 * at most one of three queue branches, based on the Wi-Fi-only setting and the new network. On
 * Wi-Fi it may start album backup, a video plugin upgrade, SMS backup and contact sync; off Wi-Fi
 * it cancels pending SMS backup. On any available network it also retries quota tasks and starts
 * progress polling.
 */
package com.baidu.netdisk.service;

import android.content.Context;
import android.os.Handler;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.backup.albumbackup.AlbumBackupRestoreManager;
import com.baidu.netdisk.contact.ContactSDKManager;
import com.baidu.netdisk.smsmms.logic.task.SmsTaskManger;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.ui.presenter.RestTaskProgressQueryPolling;
import com.baidu.netdisk.util.DeviceUtils;
import com.baidu.netdisk.util.HandlerBroadcaster;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetWorkMonitor.NetWorkChangeListener;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk_ss.R;

/**
 * Network change listener.
 * 
 * 
 */
class NetworkChangeListener implements NetWorkChangeListener
{
    final Context context;
    final NetdiskService service;
    
    NetworkChangeListener(NetdiskService netdiskService, Context context)
    {
        service = netdiskService;
        this.context = context;
    }

    @Override
    public void onNetworkChanged(boolean availability, boolean isNetWorkWifi)
    {
        // 清除之前列表里面的跳过标记
        HandlerBroadcaster.broadcast(102, -5, -1);
        HandlerBroadcaster.broadcast(103, -5, -1);
        // Wi-Fi-only is on but the device is not on Wi-Fi, so the queues are not refreshed. A
        // wait-for-Wi-Fi message is shown only when uploading tasks are counted.
        if (DeviceUtils.isDownloadAtWifi() && !isNetWorkWifi) {
            if (TaskManager.getInstance().countUploadingTasks()> 0)
                TaskManager.getInstance().showMessage(context,
                        NetDiskApplication.getInstance().getString(R.string.wait_for_wifi));
            
        } else if (!DeviceUtils.isDownloadAtWifi() && availability) {
            // Without the Wi-Fi-only setting, any available network refreshes the queues at once.
            // An unavailable network with the setting off matches no branch.
            TaskManager.getInstance().refreshTaskQueues();
        } else if (DeviceUtils.isDownloadAtWifi() && isNetWorkWifi) {
            // Wi-Fi-only is on and Wi-Fi is back, so the queue refresh is deferred 2000 ms through
            // WifiReadyTask. new Handler() binds to the calling thread's Looper, so this method
            // must run on a thread that has one.
            if (TaskManager.getInstance().countUploadingTasks()> 0)
                TaskManager.getInstance().showMessage(context,
                        NetDiskApplication.getInstance().getString(R.string.wifi_is_ready));
            (new Handler()).postDelayed(new WifiReadyTask(this), 2000);
        }

        // Each Wi-Fi job below is started on every Wi-Fi change event, not only the first, so each
        // manager must tolerate repeated starts.
        if (isNetWorkWifi) {
            //打开自动备份
            if(DeviceUtils.isPhotoAutoBackupOn() || DeviceUtils.isVideoAutoBackupOn())
            {
                NetdiskLog.debug("NetdiskService","wifi change ");
                AlbumBackupRestoreManager.getInstance().startBackup();
            }

            //wifi环境下自动升级SO
            if(VideoPlayerPluginManager.getInstance().isUpgradeAvailable() && !VideoPlayerPluginManager.getInstance().isUpgrading())
            {
                NetdiskLog.verbose("NetdiskService", "监测到wifi网络恢复，自动升级SO");
                VideoPlayerPluginManager.getInstance().upgrade(service, true, false, null);
            }

            //短信同步任务
            SmsTaskManger.getInstance().startAutoBackup();
            //联系人同步
            ContactSDKManager.getInstance().startContactSync(6);
        } else {
            //非wifi环境，检查是否处于短信同步，有则停止
            SmsTaskManger.getInstance().cancelPendingBackup();
        }

        // Quota tasks 7 and 9 are retried (only if a stored -1 marks them failed) and progress
        // polling starts on any available network, whatever the Wi-Fi-only setting.
        if(availability){
            FileSystemServiceHelper.createTaskType7IfMissing(context, null);
            FileSystemServiceHelper.createTaskType9IfMissing(context, null);
            // 网络状态恢复，开始polling
            RestTaskProgressQueryPolling.getInstance().startPolling();
        } 
    }



}
