package com.baidu.netdisk.pickfile;

import android.os.Handler;

import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.storage.DeviceStorageManager;

import java.io.File;
import java.util.List;

/**
 * Browses the local storage one directory at a time. Each listing runs in a
 * {@link FileListLoadTask}; its result comes back through a {@link FileBrowserHandler} and is
 * passed on to the client handler: 0 with the item list, 1 when the listing failed, 3 when no
 * storage is available. "/" stands for the list of storage roots.
 */
public class FileBrowser {

    private static final String TAG = "FileBrowser";

    /**
     * What a listing shows. The ordinals of the file kinds equal the server's category codes
     * (video 1, audio 2, image 3, document 4, app 5, other 6), so an ordinal can be used as a
     * category; 0 is every file and EDirectory lists only folders.
     */
    public enum FilterType {
        EAllFiles, EVideo, EAudio, EImage, EDocument, EApp, EOther, EDirectory
    }

    private final Handler mClientHandler;

    private final DeviceStorageManager mStorageManager;

    private final FileBrowserHandler mHandler;

    private FileListLoadTask mLoadTask;

    private String mCurrentPath = "/";

    private FilterType mFilterType = FilterType.EAllFiles;

    public FileBrowser(Handler clientHandler, DeviceStorageManager storageManager) {
        mClientHandler = clientHandler;
        mStorageManager = storageManager;
        mHandler = new FileBrowserHandler(this);
    }

    /**
     * Lists path with the given filter. A listing still running is cancelled first.
     */
    public void browse(String path, FilterType filterType) {
        NetdiskLog.verbose(TAG, "browse " + path + " filter " + filterType);
        cancel();
        if (path != null && path.length() > 1 && path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }
        mCurrentPath = path;
        if (filterType != null) {
            mFilterType = filterType;
        }
        mLoadTask = new FileListLoadTask(mHandler, mStorageManager);
        mLoadTask.startLoad(path, mFilterType);
    }

    /**
     * Goes up one level: from a storage root to "/" when more than one storage is ready, from any
     * other directory to its parent.
     *
     * @return false when there is no level above the current one
     */
    public boolean browseBack() {
        if (mCurrentPath == null || "/".equals(mCurrentPath)) {
            return false;
        }
        String parent;
        if (isStorageRoot(mCurrentPath)) {
            if (readyStorageCount() < 2) {
                return false;
            }
            parent = "/";
        } else {
            parent = new File(mCurrentPath).getParent();
            if (parent == null) {
                return false;
            }
        }
        browse(parent, mFilterType);
        return true;
    }

    public String getCurrentDirectory() {
        return mCurrentPath;
    }

    public String getCurrentPath() {
        return mCurrentPath;
    }

    public FilterType getFilterType() {
        return mFilterType;
    }

    /**
     * Stops the listing in progress, if any.
     */
    public void cancel() {
        if (mLoadTask != null) {
            mLoadTask.cancelTask(true);
            mLoadTask = null;
        }
    }

    void onBrowseFinish(List items) {
        mLoadTask = null;
        send(0, items);
    }

    void onBrowseCancelled() {
        NetdiskLog.verbose(TAG, "browse cancelled: " + mCurrentPath);
    }

    void onBrowseError() {
        mLoadTask = null;
        send(1, null);
    }

    void onStorageUnavailable() {
        mLoadTask = null;
        send(3, null);
    }

    /**
     * New items for the current listing; a list replaces what the client shows.
     */
    void updateItems(Object items) {
        if (items instanceof List) {
            send(0, items);
        }
    }

    private void send(int what, Object obj) {
        if (mClientHandler != null) {
            mClientHandler.obtainMessage(what, obj).sendToTarget();
        }
    }

    private boolean isStorageRoot(String path) {
        return samePath(path, mStorageManager.getPrimaryStoragePath())
                || samePath(path, mStorageManager.getSecondaryStoragePath());
    }

    private int readyStorageCount() {
        int count = 0;
        if (mStorageManager.hasPrimaryStorage() && mStorageManager.isPrimaryStorageReady()) {
            count++;
        }
        if (mStorageManager.hasSecondaryStorage() && mStorageManager.isSecondaryStorageReady()) {
            count++;
        }
        return count;
    }

    private static boolean samePath(String path, String root) {
        if (path == null || root == null) {
            return false;
        }
        String a = path.endsWith(File.separator) ? path.substring(0, path.length() - 1) : path;
        String b = root.endsWith(File.separator) ? root.substring(0, root.length() - 1) : root;
        return a.equals(b);
    }
}
