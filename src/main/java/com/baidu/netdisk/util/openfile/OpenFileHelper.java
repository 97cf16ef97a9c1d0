package com.baidu.netdisk.util.openfile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.netdisk.plugin.videoplayer.VideoPlayerActivity;
import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk.ui.ImagePagerActivity;
import com.baidu.netdisk.ui.OpenFileDialog;
import com.baidu.netdisk.util.MimeTypeResolver;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk_ss.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Opens files for the user:
 * <ul>
 * <li>a cloud file (a row of the file cache): {@link OpenFileDialog} uses the local copy when it
 * is current, else downloads it, and then opens it;</li>
 * <li>a local file: the app the system has for its MIME type;</li>
 * <li>images: the image preview ({@link ImagePagerActivity}) over the images of a loader;</li>
 * <li>videos: the app's video player once its plugin is installed.</li>
 * </ul>
 */
public final class OpenFileHelper {

    private static final String TAG = "OpenFileHelper";

    private static OpenFileHelper sInstance;

    private BaseImagePreviewBeanLoader mPreviewLoader;

    /** Whether the video player plugin is installed, as last looked up; null when unknown. */
    private Boolean mPlayerInstalled;

    private final MimeTypeResolver mMimeTypeResolver = new MimeTypeResolver();

    private OpenFileHelper() {
    }

    public static synchronized OpenFileHelper getInstance() {
        if (sInstance == null) {
            sInstance = new OpenFileHelper();
        }
        return sInstance;
    }

    /**
     * @return the extension of the file name with its dot (".txt"), or "" when it has none
     */
    public String getExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int slash = fileName.lastIndexOf('/');
        int dot = fileName.lastIndexOf('.');
        if (dot <= slash + 1 || dot == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(dot);
    }

    // ------------------------------------------------------------------ video player

    /**
     * @return whether the video player plugin is installed (the player can open videos)
     */
    public synchronized boolean isStorageReady(Context context) {
        if (mPlayerInstalled == null) {
            mPlayerInstalled = Boolean.valueOf(VideoPlayerPluginManager.getInstance().isPluginInstalled(context));
        }
        return mPlayerInstalled.booleanValue();
    }

    /** Forgets whether the player plugin is installed (after it was installed or removed). */
    public synchronized void resetViewerState() {
        mPlayerInstalled = null;
    }

    // ------------------------------------------------------------------ image preview

    /**
     * Shows the image preview over the images of the loader.
     */
    public void showImagePreview(Context context, BaseImagePreviewBeanLoader loader) {
        synchronized (this) {
            mPreviewLoader = loader;
        }
        Intent intent = new Intent(context, ImagePagerActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** @return the loader of the image preview being shown, or null */
    public synchronized BaseImagePreviewBeanLoader getPreviewLoader() {
        return mPreviewLoader;
    }

    /** Drops the loader once the preview has closed. */
    public synchronized void releasePreviewLoader() {
        mPreviewLoader = null;
    }

    // ------------------------------------------------------------------ cloud files

    /** Opens the cloud file of the row (FileSystemContract.Query columns). */
    public void openFromCursor(Cursor cursor, Context context) {
        openFile(cursor, context, false, false);
    }

    /**
     * Opens the cloud file of the row (FileSystemContract.Query columns).
     *
     * @param fromThirdApp true when the file is handed back to the app that asked for it instead
     *            of being opened
     */
    public void openFile(Cursor cursor, Context context, boolean fromThirdApp) {
        openFile(cursor, context, fromThirdApp, false);
    }

    /**
     * Opens a cloud video the player cannot stream: it is downloaded (or its local copy used)
     * and opened.
     */
    public void playVideoFromCursor(Cursor cursor, Context context) {
        openFile(cursor, context, false, true);
    }

    /**
     * Plays a cloud video: its local copy when that is present and current (and checkLocal is
     * set), else it is downloaded and opened.
     */
    public void playVideoFromCursorChecked(Cursor cursor, Context context, boolean checkLocal) {
        if (checkLocal) {
            String localPath = cursor.getString(FileSystemContract.Query.LOCAL_PATH);
            long lastModified = cursor.getLong(FileSystemContract.Query.LOCAL_LAST_MODIFY_TIME);
            if (!TextUtils.isEmpty(localPath)) {
                File local = new File(localPath);
                if (local.exists() && (lastModified == 0 || local.lastModified() == lastModified)) {
                    playVideoFile(localPath, context);
                    return;
                }
            }
        }
        openFile(cursor, context, false, true);
    }

    private void openFile(Cursor cursor, Context context, boolean fromThirdApp, boolean isVideo) {
        if (cursor == null || context == null) {
            return;
        }
        String serverPath = cursor.getString(FileSystemContract.Query.SERVER_PATH);
        String fileName = cursor.getString(FileSystemContract.Query.FILE_NAME);
        if (TextUtils.isEmpty(fileName) && serverPath != null) {
            fileName = serverPath.substring(serverPath.lastIndexOf('/') + 1);
        }
        Intent intent = new Intent(context, OpenFileDialog.class);
        intent.putExtra("filename", fileName);
        intent.putExtra("filepath", serverPath);
        intent.putExtra("md5", cursor.getString(FileSystemContract.Query.FILE_TRUE_MD5));
        intent.putExtra("filesize", cursor.getLong(FileSystemContract.Query.FILE_SIZE));
        intent.putExtra("localpath", cursor.getString(FileSystemContract.Query.LOCAL_PATH));
        intent.putExtra("lastModifyTime", cursor.getLong(FileSystemContract.Query.LOCAL_LAST_MODIFY_TIME));
        intent.putExtra("lmtime", cursor.getLong(FileSystemContract.Query.CLIENT_MTIME));
        intent.putExtra("isFromThirdApp", fromThirdApp);
        intent.putExtra(OpenFileDialog.IS_VIDEO, isVideo || NetDiskUtils.isVideoFile(fileName));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ------------------------------------------------------------------ local files

    /**
     * Plays a local video with the app's player when its plugin is installed, else with the app
     * the system has for it.
     */
    public void playVideoFile(String localPath, Context context) {
        if (TextUtils.isEmpty(localPath)) {
            return;
        }
        if (isStorageReady(context)) {
            ArrayList<String> localPaths = new ArrayList<String>(1);
            localPaths.add(localPath);
            VideoPlayerActivity.startVideoPlayerActivity(context, null, localPaths, VideoPlayerActivity.CALLED_NORMAL);
        } else {
            openFile2(new File(localPath), context);
        }
    }

    /**
     * Opens a local file with the app the system has for its MIME type; a toast tells when there
     * is none.
     */
    public void openFile2(File file, Context context) {
        if (file == null || context == null) {
            return;
        }
        String mimeType = mMimeTypeResolver.getMimeType(file.getName());
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            NetdiskLog.w(TAG, "no app opens " + mimeType);
            ToastUtils.showToast(context, R.string.open_file_error);
        } catch (RuntimeException e) {
            // A file: uri may be refused (FileUriExposedException) on newer systems.
            NetdiskLog.w(TAG, "cannot open " + file, e);
            ToastUtils.showToast(context, R.string.open_file_error);
        }
    }
}
