/*
 * Single process-wide front for album backup: it owns one AlbumBackupController, passes start,
 * stop, type and folder calls to it under static locks, and fans each controller event out to its
 * registered callbacks. It also turns the backup folders into the selection string and LIKE
 * arguments that BackupQueryHelper uses to query photos and videos. Changing folders saves them,
 * rebuilds the selections and restarts preparation, in that order.
 */
package com.baidu.netdisk.backup.albumbackup;

import com.baidu.netdisk.backup.BackupInfo;
import com.baidu.netdisk.backup.IBackup;
import com.baidu.netdisk.backup.IBackupCallback;
import com.baidu.netdisk.util.NetdiskLog;

import java.util.ArrayList;

/**
 * 相册备份管理类
 */
public class AlbumBackupRestoreManager implements IBackup, IBackupCallback {
    /**
     * volatile so the double-checked lock in getInstance never exposes a partly built instance to
     * another thread.
     */
    private static volatile AlbumBackupRestoreManager instance;
    /**
     * new Integer(0) makes four distinct objects, so each lock is its own monitor; controllerLock
     * guards both singleton creation and the controller calls that start, stop or change folders.
     */
    private static final Integer controllerLock = new Integer(0);
    private static final Integer callbackLock = new Integer(0);
    private static final Integer stateLock = new Integer(0);
    private static final Integer extraLock = new Integer(0);
    /**
     * The initial selection and argument match any "/DCIM/" path and stay in use until
     * updateSelections finds at least one folder.
     */
    private String mPhotoSelection = "_data like ? ";
    private String mVideoSelection = "_data like ? ";
    private String[] mSelectionArgs = {"%/DCIM/%"};
    private AlbumBackupController controller;
    private ArrayList<IBackupCallback> callbacks;

    private AlbumBackupRestoreManager() {
        NetdiskLog.info("AlbumBackupManager", "INIT AlbumBackupRestoreManager");
        if (controller == null) {
            // The controller gets this manager as its callback, so all its events arrive in
            // onBackupCallback.
            controller = new AlbumBackupController(this);
        }
       updateSelections();
        callbacks = new ArrayList<IBackupCallback>();
    }

    public static AlbumBackupRestoreManager getInstance() {
        if (instance == null) {
            // DCL
            synchronized (controllerLock) {
                if (instance == null) {
                    instance = new AlbumBackupRestoreManager();
                }
            }
        }
        return instance;
    }

    /**
     * Duplicates are allowed; a callback added twice is notified twice per event.
     */
    public void addCallback(IBackupCallback callback) {
        synchronized (callbackLock) {
            if (callback != null) {
                callbacks.add(callback);
            }
        }
    }

    public void removeCallback(IBackupCallback callback) {
        synchronized (callbackLock) {
            if (callback != null) {
                // Only the first occurrence is removed, so a callback added twice needs two
                // removals.
                if(callbacks.contains(callback)) {
                    callbacks.remove(callback);
                }
            }
        }
    }

    public void destroy() {
        NetdiskLog.info("AlbumBackupManager", "destroy");
        // Clearing the static field lets the next getInstance build a fresh manager and
        // controller; this old instance keeps a null controller.
        instance = null;
        controller = null;
        callbacks.clear();
    }

    @Override
    public void onBackupCallback(BackupInfo info) {
        if (info == null) {
            NetdiskLog.warn("AlbumBackupManager", "onBackupCallbackup backupinfo is null");
            return;
        }
        // Callbacks run in the order added, on the caller's thread, which for controller events is
        // the thread of its receiver's handler, while callbackLock is held.
        synchronized (callbackLock) {
            if (!callbacks.isEmpty()) {
                for (int i = 0; i < callbacks.size(); i++) {
                    NetdiskLog.verbose("AlbumBackupManager", "callback");
                    if (callbacks.get(i) != null) {
                        (callbacks.get(i)).onBackupCallback(info);
                    }
                }
            }
        }
    }

    public void stopBackup() {
        synchronized (controllerLock) {
            // Reaches the controller's cancelBackup, which only asks for the lock to be handed
            // over when nothing is uploading and the state is 1003.
            controller.cancelBackup();
        }
    }

    /**
     * 取消备份
     */
    public void cancelBackup() {
        synchronized (controllerLock) {
            // Reaches the controller's stopBackup, which clears the running flags and sends a
            // cancel request.
            controller.stopBackup();
        }
    }

    /**
     * 开始备份
     */
    public void startBackup() {
        synchronized (controllerLock) {
            NetdiskLog.info("AlbumBackupManager", "startbackup");
            // The controller may stop early if a precondition fails; it then tells the callbacks
            // only for Wi-Fi or storage.
            controller.prepareBackup();
        }
    }

    public boolean isPhotoBackupEnabled() {
        // Type reads and writes use stateLock, a different monitor from controllerLock.
        synchronized (stateLock) {
            return controller.isPhotoEnabled();
        }
    }

    public boolean isVideoBackupEnabled() {
        synchronized (stateLock) {
            return controller.isVideoEnabled();
        }
    }

    public void setBackupType(int type) {
        synchronized (stateLock) {
            controller.setBackupType(type);
        }
    }

    public int getBackupType() {
        synchronized (stateLock) {
            return controller.getBackupType();
        }
    }

    public int getBackupStatus() {
        // Count of successful uploads under BackupService.albumLock, read without taking any lock
        // here.
        return controller.getDefaultBackupRequest();
    }
    
    
    public ArrayList<String> getBackupDirs() {
        synchronized (controllerLock) {
            return controller.getBackupDirs();
        }
    }
    

    /**
     * 目录变更后更新
     * 
     * @param backupdirs
     */
    public void setBackupDirs(ArrayList<String> backupdirs) {
        // A null or empty list is ignored, so this path never stores an empty folder list.
        if (backupdirs == null || backupdirs.size() == 0) {
            return;
        }
        NetdiskLog.verbose("AlbumBackupManager", "backupdirs.size=" + backupdirs.size());
        synchronized (controllerLock) {
            // Order matters: the folders are saved first, because updateSelections reads them back
            // from config; preparation then starts with the new folders.
            controller.saveBackupDirs(backupdirs);
            updateSelections();
            controller.prepareBackup();
        }
    }

    public String getDefaultBackupPath() {
        return controller.getDefaultBackupDir();
    }
    
    /**
     * 更新照片和视频备份需要的查询条件
     */
    private void updateSelections() {
        // getBackupDirs reloads from config, so the selections follow what is stored.
        ArrayList<String> dirs = controller.getBackupDirs();
        int length = dirs.size();
        StringBuilder photoSelection;
        StringBuilder videoSelection;

        if (length > 0) {
            photoSelection = new StringBuilder();
            videoSelection = new StringBuilder();
            mSelectionArgs = new String[length];
            for (int i = 0; i < length; i++) {
                photoSelection.append("_data like ? ");
                videoSelection.append("_data like ? ");
                // Example: folders ["/sdcard/DCIM", "/ext/DCIM"] give selection "_data like ? or
                // _data like ? " and args ["%/sdcard/DCIM%", "%/ext/DCIM%"].
                mSelectionArgs[i] = "%" + dirs.get(i) + "%";
                if (i != length - 1) {
                    photoSelection.append("or ");
                    videoSelection.append("or ");
                }

                NetdiskLog.verbose("AlbumBackupManager", "mSelectionArgs[" + i + "]=" + mSelectionArgs[i]);
            }
            mPhotoSelection = photoSelection.toString();
            mVideoSelection = videoSelection.toString();
            NetdiskLog.verbose("AlbumBackupManager", "mPhotoSelection=" + mPhotoSelection + " mVideoSelection="
                    + mVideoSelection + " mSelectionArgs=" + mSelectionArgs + " size=" + mSelectionArgs.length);

        } else {
            // With no folders, the previous selections and arguments remain in place.
            NetdiskLog.error("AlbumBackupManager", "no backupdir");
        }
    }

    public String getPhotoSelection() {
        return mPhotoSelection;
    }

    public String getVideoSelection() {
        return mVideoSelection;
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs;
    }


    public boolean isVideoRunning() {
        return controller.isVideoRunning();
    }

    public boolean isPhotoRunning() {
        return controller.isPhotoRunning();
    }

    public int getBackupResult() {
        return controller.getBackupState();
    }

    public int getCurrentBackupType() {
        // A running photo upload wins when both flags are set.
        if (isPhotoRunning()) {
            return 4;
        } else if (isVideoRunning()) {
            return 2;
        } else {
            return 5;
        }
    }

}
