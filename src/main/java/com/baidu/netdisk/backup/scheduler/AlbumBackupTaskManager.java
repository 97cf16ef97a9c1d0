/*
 * Singleton that holds the photo and video backup queues, turns album beans into BackupTask lists,
 * and hands those same list objects to an AlbumBackupTaskScheduler created on the first
 * scheduleNextTask call. replaceTaskLists refills the lists in place, so the scheduler always sees
 * the current queues. The lists, the success counter and currentBean are guarded by an Integer
 * lock that callers pass in. scheduleNextTask stores the last lock so that addTasks and
 * clearTasks, which receive none, use it too.
 */
package com.baidu.netdisk.backup.scheduler;

import android.content.Context;
import android.net.Uri;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.backup.BackupInfo;
import com.baidu.netdisk.backup.IBackupCallback;
import com.baidu.netdisk.backup.albumbackup.model.AlbumBackupBean;
import com.baidu.netdisk.pickfile.PickFileUtils;
import com.baidu.netdisk.task.BackupTask;
import com.baidu.netdisk.task.TaskList;
import com.baidu.netdisk.util.BatteryPowerListener;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;

/**
 *
 * 相册备份的任务管理器，向上提供操作接口，向下通过scheduler进行任务调度
 *
 */
public class AlbumBackupTaskManager {

    // 照片上传队列和视频上传队列
    private TaskList videoTasks;
    private TaskList photoTasks;
    private AlbumBackupBean currentBean; // 当前备份中的文件，剩余计数为 0 时仍计入

    // 成功备份文件的计数
    private int successCount;
    /**
     * Created lazily by scheduleNextTask around the list objects current at that time; destroy
     * replaces those lists, so it drops the scheduler as well.
     */
    private AlbumBackupTaskScheduler scheduler;
    // Lock object last handed to scheduleNextTask, shared with the scheduler loop
    private volatile Integer schedulerControl;

    private static AlbumBackupTaskManager instance;

    private AlbumBackupTaskManager() {
        reset();
    }

    public static AlbumBackupTaskManager getInstance() {
        // Double-checked creation: the outer check avoids locking once an instance exists, and the
        // inner check stops two threads from both constructing one.
        if (instance == null) {
            synchronized (AlbumBackupTaskManager.class) {
                if (instance == null) {
                    instance = new AlbumBackupTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * 实例初始值的设定
     */
    private void reset() {
        successCount = 0;
        photoTasks = new TaskList();
        videoTasks = new TaskList();

    }

    public void destroy() {
        // Clearing the static first makes a later getInstance build a fresh manager, while this
        // object is stopped and emptied.
        instance = null;
        if (scheduler != null) {
            scheduler.stop();
        }
        reset();
        scheduler = null;
    }

    /**
     * 创建照片和视频的备份任务，并替换当前的任务队列
     *
     * @param context
     * @param videoPaths
     * @param photoPaths
     * @param userId
     * @param callback
     */
    public void addTasks(Context context, ArrayList<AlbumBackupBean> videoPaths, ArrayList<AlbumBackupBean> photoPaths,
            String userId, IBackupCallback callback) {
        NetdiskLog.info("AlbumBackupTaskManager", "addToAlbumTaskList");

        // Photos become tasks of type 2 and videos of type 3 in the BackupTask constructor.
        int photosize = photoPaths.size();
        int videosize = videoPaths.size();

        TaskList newPhotoTasks = createTaskList(userId, photosize, photoPaths, 2, callback);
        TaskList newVideoTasks = createTaskList(userId, videosize, videoPaths, 3, callback);

        // The lists are cleared and refilled rather than reassigned, because a running scheduler
        // holds references to these exact objects.
        replaceTaskLists(newPhotoTasks, newVideoTasks);

        NetdiskLog.debug("AlbumBackupTaskManager", "phototasks size:" + photoTasks.size());
        NetdiskLog.debug("AlbumBackupTaskManager", "videoTasks size:" + videoTasks.size());
    }

    public BackupInfo scheduleNextTask(Integer control, IBackupCallback callback) {
        schedulerControl = control;
        if (scheduler == null) {
            // The scheduler is built only once, so the callback from the first call stays in use
            // and callbacks passed later are ignored.
            scheduler = new AlbumBackupTaskScheduler(photoTasks, videoTasks, callback);
        }
        // Runs the scheduler loop on the calling thread and returns the BackupInfo it ended with.
        return scheduler.scheduleTask(control);
    }

    /**
     * @param newPhotoTasks
     * @param newVideoTasks
     */
    private void replaceTaskLists(TaskList newPhotoTasks, TaskList newVideoTasks) {
        synchronized (getListLock()) {
            photoTasks.clear();
            photoTasks.addAll(newPhotoTasks);

            videoTasks.clear();
            videoTasks.addAll(newVideoTasks);
        }
    }

    private Object getListLock() {
        Integer control = schedulerControl;
        // Before the first scheduleNextTask call there is no shared lock, so the manager itself
        // serves as the lock.
        return control != null ? control : this;
    }

    /**
     * 创建相片/视频的任务队列
     *
     * @param userId
     * @param size
     * @param filePaths
     * @param taskType
     * @param callback
     * @return
     */
    private TaskList createTaskList(String userId, int size, ArrayList<AlbumBackupBean> filePaths, int taskType,
            IBackupCallback callback) {
        TaskList list = new TaskList();

        if (size != 0) {
            for (int i = 0; i < size; i++) {
                final AlbumBackupBean bean = filePaths.get(i);
                final Uri localFileUri = PickFileUtils.toUri(bean.getLocalPath());
                // A null URI also enters this branch but is then dropped because its index stays
                // -1, so only file: URIs can become tasks; other schemes are skipped.
                if (localFileUri == null || "file".equals(localFileUri.getScheme())) {
                    int index = localFileUri != null && localFileUri.getPath() != null ? localFileUri.getPath()
                            .lastIndexOf('/') : -1;
                    if (index == -1) {
                        continue;
                    }
                    final String localFilePath = localFileUri.getPath();
                    // The remote path is userId followed by the last path segment with its slash;
                    // for example, userId "u" and /sdcard/DCIM/a.jpg give "u/a.jpg".
                    final String remoteFilePath = userId
                            + localFileUri.getPath()
                                    .substring(index, localFileUri.getPath().length());
                    File file = new File(localFileUri.getPath());
                    // Skips missing paths, directories, empty files and files larger than 4 GiB
                    // (4294967296 bytes); the L makes the final multiplication long, so it cannot
                    // overflow int.
                    if (!file.exists() || file.isDirectory() || 0L == file.length() || file.length() > 4 * 1024 * 1024 * 1024L) {
                        NetdiskLog.debug("AlbumBackupTaskManager",
                                "addToAlbumTaskList file cannot add in list,cause not match condition");
                        continue;
                    }
                    BackupTask task = new BackupTask(NetDiskApplication.getInstance(), localFilePath, remoteFilePath,
                            taskType, bean.getLmtime());
                    task.setCallback(callback);
                    list.addTask(task);
                }
            }
        }
        return list;
    }

    /**
     * 根据备份项，获取需要完成的备份文件数量
     *
     * @param type
     * @param control
     * @return
     */
    public int getRemainCount(int type, Integer control) {
        int remaincount = 0;
        synchronized (control) {
            NetdiskLog.debug("AlbumBackupTaskManager", "getremaincount type:" + type);
            // When Wi-Fi is off, storage is unmounted or the battery is low, which are conditions
            // under which the scheduler stops taking tasks, only uploads already in progress are
            // counted.
            if (!NetworkUtils.isWifiConnected(NetDiskApplication.getInstance())
                    || !NetDiskUtils.isExternalStorageMounted() || BatteryPowerListener.isLowBattery()) {
                switch (type) {
                    case 0:
                        break;
                    case 1:
                    case 2:
                    case 3:
                        remaincount = photoTasks.getUploadingCount() + videoTasks.getUploadingCount();
                        // 通过currentBean来判断
                        if (remaincount == 0 && null != currentBean) {
                            ++remaincount;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                switch (type) {
                    case 0:
                        break;
                    case 1:
                        // Type 1 adds waiting photos, type 2 waiting videos and type 3 both, while
                        // types 0 and other values stay 0; for example, type 1 with 2 photos
                        // uploading, 5 waiting and 1 video uploading gives 8.
                        remaincount = photoTasks.getUploadingCount() + photoTasks.getWaitingCount()
                                + videoTasks.getUploadingCount();
                        // 通过currentBean来判断
                        if (remaincount == 0 && null != currentBean) {
                            ++remaincount;
                        }
                        break;
                    case 2:
                        remaincount = videoTasks.getUploadingCount() + videoTasks.getWaitingCount()
                                + photoTasks.getUploadingCount();
                        // 通过currentBean来判断
                        if (remaincount == 0 && null != currentBean) {
                            ++remaincount;
                        }
                        break;
                    case 3:
                        remaincount = photoTasks.getUploadingCount() + photoTasks.getWaitingCount()
                                + videoTasks.getUploadingCount() + videoTasks.getWaitingCount();
                        // 通过currentBean来判断
                        if (remaincount == 0 && null != currentBean) {
                            ++remaincount;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return remaincount;
    }

    public int getSuccessCount(Integer control) {
        synchronized (control) {
            NetdiskLog.info("AlbumBackupTaskManager", "getSuccessCount");
            return successCount;
        }
    }

    /**
     * The counter is consistent only if every caller of these counter methods passes the same lock
     * object.
     */
    public void incrementSuccessCount(Integer control) {
        synchronized (control) {
            ++successCount;
        }
    }

    public void resetSuccessCount(Integer control) {
        synchronized (control) {
            successCount = 0;
        }
    }

    /**
     * 根据类型，清除对应的任务队列
     *
     * @param type
     */
    public void clearTasks(int type) {
        NetdiskLog.debug("AlbumBackupTaskManager", "cleartask type:" + type);
        // Type 1 keeps photos and drops videos, 2 the reverse, 0 drops both; this runs under the
        // lock last given to scheduleNextTask.
        synchronized (getListLock()) {
            switch (type) {
                case 1:
                    videoTasks.clear();
                    break;
                case 2:
                    photoTasks.clear();
                    break;
                case 0:
                    videoTasks.clear();
                    photoTasks.clear();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Unlike clearTasks, this method uses the lock passed by the caller rather than the one stored
     * by scheduleNextTask.
     */
    public void clearAllTasks(Integer control) {
        NetdiskLog.info("AlbumBackupTaskManager", "clearAllTask ");
        synchronized (control) {
            videoTasks.clear();
            photoTasks.clear();
        }
    }

    /**
     * Only raises the scheduler's stop flag, which the loop checks before taking its next task;
     * the scheduler is kept and a later scheduleNextTask clears the flag again.
     */
    public void stopScheduler() {
        if (scheduler != null) {
            scheduler.stop();
        }
    }

    public AlbumBackupBean getCurrentBean(Integer control) {
        synchronized (control) {
            return currentBean;
        }
    }

    public void setCurrentBean(AlbumBackupBean bean, Integer control) {
        synchronized (control) {
            currentBean = bean;
        }
    }
}
