/*
 * Receives the list of servers to back albums up to and, on result code 1, starts an album query
 * for the default backup path with those server URLs, reporting through the listener given at
 * construction. Code 2 is only logged. The activity is held weakly, so a query is started only
 * while it is still alive.
 */
package com.baidu.netdisk.ui.receiver;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.async.AbstractAsyncHandler;
import com.baidu.netdisk.backup.albumbackup.AlbumQueryHandler;
import com.baidu.netdisk.backup.albumbackup.AlbumBackupRestoreManager;
import com.baidu.netdisk.backup.albumbackup.model.AlbumQueryBean;
import com.baidu.netdisk.service.BackupService;
import com.baidu.netdisk.util.NetdiskLog;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * 返回限制备份相册服务器列表接口
 */
public class LimitedBackupTaskReceiver extends ResultReceiver {

    private final WeakReference<Activity> activityRef;

    private final AbstractAsyncHandler.TaskCompleteListener<AlbumQueryBean> taskListener;

    public LimitedBackupTaskReceiver(Activity activity, AbstractAsyncHandler.TaskCompleteListener<AlbumQueryBean> taskListener) {
        // new Handler() binds to the constructing thread's Looper, so that thread needs one, and
        // results are handled on it.
        super(new Handler());
        activityRef = new WeakReference<Activity>(activity);
        this.taskListener=taskListener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        switch (resultCode) {
            case 1:
                NetdiskLog.verbose("MyNetdiskActivity", "getlimitedbackuptask back");
                LinkedList serverUrls = (LinkedList) resultData.getSerializable("com.baidu.netdisk.EXTRA_RESULT");
                NetdiskLog.debug("MyNetdiskActivity", "serverUrls size:" + serverUrls.size());
                Activity activity=activityRef.get();
                if(activity!=null){
                	// Passing the application context rather than the activity gives the query
                	// handler a context that outlives the activity.
                	Context context=activity.getApplicationContext();
                	String defaultBackupPath=AlbumBackupRestoreManager.getInstance().getDefaultBackupPath();
                	// Backup type comes from the restore manager's current setting and the URL
                	// list is passed on as received.
                	AlbumQueryHandler.getInstance(context).requestAlbumQuery(defaultBackupPath, BackupService.AlbumBackupInfo.ALBUM_INFO_STRING, AlbumBackupRestoreManager.getInstance().getBackupType(),taskListener, serverUrls, new Integer(0));
                }
                
                break;
            case 2:
                NetdiskLog.verbose("MyNetdiskActivity", "getlimitedbackuptask failed");
                break;
        }
    }

}
