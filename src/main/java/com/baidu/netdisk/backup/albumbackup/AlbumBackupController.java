/*
 * Runs automatic album backup for one manager: it checks that preconditions hold, reloads the
 * backup folders from config, and asks BackupServiceHelper to prepare a backup with resultReceiver
 * as the reply channel. Each reply updates backupState and goes on to backupCallback. Some states
 * trigger more work: a network check that retries the failed step, or a delayed cancel.
 * backupType, backupState and backupDirs are per-instance state. The running flags are static in
 * AlbumBackupFlags, so every reader shares them.
 */
package com.baidu.netdisk.backup.albumbackup;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.backup.BackupInfo;
import com.baidu.netdisk.backup.IBackup;
import com.baidu.netdisk.backup.IBackupCallback;
import com.baidu.netdisk.backup.albumbackup.model.AlbumBackupFlags;
import com.baidu.netdisk.backup.scheduler.AlbumBackupTaskManager;
import com.baidu.netdisk.service.BackupService;
import com.baidu.netdisk.service.BackupServiceHelper;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetWorkVerifier;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk.util.storage.DeviceStorageManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 状态保持 判断sd卡是否可用
 */
public class AlbumBackupController implements IBackup {
    /**
     * Receives the results the backup service returns for requests made with this receiver, and
     * also what NetworkCheckListener sends; new Handler() binds it to the looper of the thread
     * that builds the controller, so construction must happen on a looper thread and results are
     * handled there.
     */
    final ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            BackupInfo info = (BackupInfo) resultData.getParcelable("com.baidu.netdisk.EXTRA_RESULT");
            if (info == null) {
                NetdiskLog.verbose("AlbumBackupController", "info is null");
                return;
            }

            // The state is stored before the callback runs, so getBackupState already returns this
            // result inside the callback; the error-code field is overwritten to carry the
            // remaining count from getBackupRequest.
            backupState = info.getState();
            info.setErrorCode(getBackupRequest());
            NetdiskLog.verbose("AlbumBackupController", "mExtraInfo=" + backupState);
            backupCallback.onBackupCallback(info);
            // State 1008 on the lock or MD5 list path starts a network check whose listener may
            // retry that step; state 1005 schedules cancelBackup after a wait; any other state
            // only reaches the callback.
            switch (info.getState()) {
                case 1008:
                    if ("com.baidu.netdisk.ACTION_GET_LOCK".equals(info.getPath())) {
                        signalNetworkProcess(1);
                    } else if ("com.baidu.netdisk.ACTION_GET_MD5_LIST".equals(info.getPath())) {
                        signalNetworkProcess(2);
                    }
                    break;
                case 1005: {
                    NetdiskLog.info("AlbumBackupController", "RELEASE_LOCK_IN_10S");
                    // The 10-second sleep runs on a separate low-priority thread so the receiver's
                    // handler thread is not blocked; an interrupt only cuts the wait short and
                    // cancelBackup still runs, acting only if nothing is uploading and the state
                    // is 1003 at that moment.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            NetdiskLog.info("AlbumBackupController", "RELEASE_LOCK_IN_10S  thread");
                            try {
                                Thread.sleep(10 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            NetdiskLog.info("AlbumBackupController", "call otherAppGetLock");
                            cancelBackup();
                        }
                    });
                    thread.setPriority(Thread.MIN_PRIORITY);
                    thread.start();
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Bit mask: 1 enables photos, 2 enables videos, 3 both, 0 none; re-read from config at
     * construction and in every checkCondition, so a value from setBackupType lasts only until the
     * next check.
     */
    private int backupType;
    /**
     * Last state seen: written by the receiver, reset to 0 by prepareBackup, and read by
     * cancelBackup to decide whether to request the lock.
     */
    int backupState;
    private final Context context;
    // 这个callback是AlbumBackupmanager
    IBackupCallback backupCallback;

    private final int requestTimeout = 10 * 1000;
    /**
     * This list object is handed out by getBackupDirs and is refilled from config on every
     * prepareBackup and getBackupDirs call, so changes not stored through saveBackupDirs are lost
     * on the next reload.
     */
    private ArrayList<String> backupDirs = new ArrayList<String>();

    protected AlbumBackupController(IBackupCallback callback) {
       
       NetdiskLog.info("AlbumBackupController", "init albumbackupcontroller");
        context = NetDiskApplication.getInstance();
        backupCallback = callback;
        backupType = readBackupType();
        // The flags are cleared at startup so a fresh controller never reports a photo or video
        // upload as running.
        resetBackupFlags();
        loadBackupDirs();
    }

  
    
    /**
     * 读取备份路径
     */
    private void loadBackupDirs() {
        NetdiskLog.verbose("AlbumBackupController", "initBackupDirs");
        // Cleared first so repeated loads replace the list rather than appending duplicates.
        backupDirs.clear();
        String dir = ConfigStore2.getString("backup_dirs_key");
        if (!TextUtils.isEmpty(dir)) {
            // The stored format is each folder followed by "@#", for example "/a/DCIM@#/b/DCIM@#"
            // splits to ["/a/DCIM", "/b/DCIM"] because split drops trailing empty pieces; a value
            // of only "@#" yields zero entries and returns with no folders and no defaults.
            String[] backupdirs = dir.split("@#");
            if (backupdirs == null) {
                NetdiskLog.warn("AlbumBackupController", "backup dir key is not valid");
                addDefaultBackupDirs();
                return;
            } else {
                int length = backupdirs.length;
                if (length == 0) {
                    return;
                } else {
                    for (int i = 0; i < length; i++) {
                        NetdiskLog.verbose("AlbumBackupController", "backup dir i=" + i + " path=" + backupdirs[i]);
                        backupDirs.add(backupdirs[i]);
                    }
                }
            }
            return;
        }
        // Nothing stored: the defaults are used in memory but not written to config.
        addDefaultBackupDirs();

    }

	protected String getDefaultBackupDir(){

		// Empty when external storage is not mounted; addDefaultBackupDirs then skips it rather
		// than adding an empty path.
		if (!NetDiskUtils.isExternalStorageMounted()) {
			return "";
		} else {
			return NetDiskUtils.getExternalStoragePath() + "/DCIM";
		}
	}
    
    private void addDefaultBackupDirs() {
        String defaultPath = getDefaultBackupDir();
        NetdiskLog.verbose("AlbumBackupController", "default backupdir " + defaultPath);
        if(!TextUtils.isEmpty(defaultPath))
        {
        	backupDirs.add(defaultPath);
        }
         

        // add second if exists
        String path = DeviceStorageManager.getInstance().getSecondStoragePath();
        if(!TextUtils.isEmpty(path)) {
            // Avoids a doubled separator: "/ext/" and "/ext" both become "/ext/DCIM".
            if (path.endsWith(File.separator)) {
                backupDirs.add(path + "DCIM");
            } else {
                backupDirs.add(path + File.separator + "DCIM");
            }
            NetdiskLog.verbose("AlbumBackupController", "second backupdir " + path + File.separator + "DCIM");
        }
        
    }

    public void prepareBackup() {
        if (!checkCondition()) {
            return;
        }
        
        // 需要重新读取配置
        loadBackupDirs();
        NetdiskLog.verbose("AlbumBackupController", "prepareBackup");
        // Reset before the request so a state from an earlier run does not stay visible to
        // cancelBackup while the new run starts.
        backupState = 0;
        BackupServiceHelper.prepareBackup(NetDiskApplication.getInstance(), resultReceiver);
    }

    public void stopBackup() {
        // Flags are cleared before the cancel request so isPhotoRunning and isVideoRunning read
        // false at once and cancelBackup is no longer blocked by them.
        resetBackupFlags();
        BackupServiceHelper.cancelBackup(context, resultReceiver);
    }

    private void resetBackupFlags() {
        AlbumBackupFlags.setBackupRunning(false);
        AlbumBackupFlags.setPhotoRunning(false);
        AlbumBackupFlags.setVideoRunning(false);
    }

    /**
     * Checks run in order: Wi-Fi, mounted storage, a non-empty account token, a non-zero type;
     * only the first two failures tell the callback, with BackupInfo(5) in state 1001 or 1002,
     * while the last two return false silently.
     */
    private boolean checkCondition() {
        NetdiskLog.info("AlbumBackupController", "checkCondition");
        backupType = readBackupType();
        BackupInfo backupinfo;
        if (!NetworkUtils.isWifiConnected(NetDiskApplication.getInstance())) {
            backupinfo = new BackupInfo(5);
            backupinfo.setState(1001);
            backupCallback.onBackupCallback(backupinfo);
            return false;
        }
        if(!NetDiskUtils.isExternalStorageMounted())
        {
           backupinfo = new BackupInfo(5);
           backupinfo.setState(1002);
           backupCallback.onBackupCallback(backupinfo);   
           return false;
        }
        if (TextUtils.isEmpty(AccountUtils.getInstance().getBduss())) {
            return false;
        }
        if (backupType == 0) {
            NetdiskLog.verbose("AlbumBackupController", "type=" + backupType);
            return false;
        }
       
        return true;
    }

    /**
     * 文件系统自动备份功能启用方式
     */
    private int readBackupType() {
        // Example: photo on and video off gives 1 | 0 = 1; both on gives 1 | 2 = 3.
        return (ConfigStore2.getBoolean("photo_auto_backup", false) ? 1
                : 0) | (ConfigStore2.getBoolean("video_auto_backup", false) ? 2
                : 0);
    }

    public void cancelBackup() {
        // Does nothing while a photo or video upload runs; otherwise only state 1003 leads to an
        // otherLockGet request, and any other state sends nothing.
        if(AlbumBackupFlags.isPhotoRunning() || AlbumBackupFlags.isVideoRunning()) {
            return;
        }
        if(backupState == 1003) {
            BackupServiceHelper.otherAppGetLock(NetDiskApplication.getInstance(), resultReceiver);
        }
    }

    /**
     * Called by NetworkCheckListener for action 1 once the network check returns 200; it sends
     * getMd5List2 through the helper with this receiver, so the reply flows back through
     * onReceiveResult.
     */
    final void retryGetLock() {
        BackupServiceHelper.getMd5List2(NetDiskApplication.getInstance(), resultReceiver);
    }

    /**
     * Called by NetworkCheckListener for action 2 after a passing check; it sends queryTask with
     * this receiver.
     */
    final void retryGetMd5List() {
        BackupServiceHelper.queryTask(NetDiskApplication.getInstance(), resultReceiver);
    }

    protected boolean isPhotoRunning() {
        return AlbumBackupFlags.isPhotoRunning();
    }

    protected boolean isVideoRunning() {
        return AlbumBackupFlags.isVideoRunning();
    }

    protected int getBackupState() {
        return backupState;
    }

    protected void setBackupType(int type) {

        this.backupType = type;
    }

    protected boolean isPhotoEnabled() {
        // Bit tests: type 3 makes both this and isVideoEnabled true; type 2 makes this false and
        // isVideoEnabled true.
        return 1 == (backupType & 1);
    }

    protected boolean isVideoEnabled() {
        return 2 == (backupType & 2);
    }

    /**
     * 根据backuptype和lock返回剩余数量
     * 
     * @return
     */
    int getBackupRequest() {
        // Remaining count for the current type mask, read from the task manager under
        // BackupService.albumLock.
        return AlbumBackupTaskManager.getInstance().getRemainCount(backupType, BackupService.albumLock);
    }

    int getDefaultBackupRequest() {
        return AlbumBackupTaskManager.getInstance().getSuccessCount(BackupService.albumLock);
    }

    public int getBackupType() {
        return backupType;
    }

    protected void signalNetworkProcess(int action) {
        NetdiskLog.verbose("AlbumBackupController", "signalNetworkProcess action:" + action);
        // Sending a 1004 info first tells the callback that a check has begun; the verifier then
        // reports to NetworkCheckListener, which switches on the same codes 1 and 2.
        BackupInfo backupinfo = new BackupInfo(1004);
        backupCallback.onBackupCallback(backupinfo);
        NetWorkVerifier verifier = new NetWorkVerifier(new NetworkCheckListener(this), action);
        verifier.start();
    }

    protected ArrayList<String> getBackupDirs() {
        // 需要reload 配置信息
        loadBackupDirs();
        return backupDirs;
    }

    protected void saveBackupDirs(ArrayList<String> backupdirs) {
        StringBuilder builder = new StringBuilder();
        int size = backupdirs.size();
        // Each entry is followed by "@#", the last one too: ["/a", "/b"] is stored as "/a@#/b@#";
        // an empty list stores "", so the next load falls back to the defaults.
        for (int i = 0; i < size; i++) {
            builder.append(backupdirs.get(i));
            builder.append("@#");
        }
        ConfigStore2.putString("backup_dirs_key", builder.toString());
        ConfigStore2.commit();
        // A caller passing back the list from getBackupDirs hands in this very object, and
        // clearing it would empty the source before addAll, leaving no folders.
        if (backupdirs != backupDirs) {
            backupDirs.clear();
            backupDirs.addAll(backupdirs);
        }
    }
}
