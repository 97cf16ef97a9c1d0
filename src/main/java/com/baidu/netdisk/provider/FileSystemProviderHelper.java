package com.baidu.netdisk.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.backup.albumbackup.model.AlbumBackupBean;
import com.baidu.netdisk.database.core.DatabaseHelper;
import com.baidu.netdisk.database.core.DatabaseManager;
import com.baidu.netdisk.provider.FileSystemContract.Files;
import com.baidu.netdisk.provider.FileSystemContract.StrengthenApp;
import com.baidu.netdisk.provider.FileSystemOpenHelper.UserConfColumns;
import com.baidu.netdisk.task.loadProcess.LoadProgress;
import com.baidu.netdisk.util.NetdiskLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The operations of one account on {@link FileSystemProvider}: reading and writing the cloud
 * file cache (cachefilelist), the rows a directory refresh has seen (refresh_directory_files),
 * the refreshing and deleting marks, the album backup records (userconf), the md5 list of backed
 * up files, the tool box apps and the search results. Every uri carries the account's BDUSS, so
 * the provider refuses the work once another account has signed in.
 * <p>
 * A row being deleted on the server has {@link #STATE_DELETING} in its state column until the
 * delete ends.
 */
public class FileSystemProviderHelper {

    private static final String TAG = "FileSystemProviderHelper";

    /** State of a row whose file is being deleted on the server. */
    public static final int STATE_DELETING = 1;

    /** State of a row with nothing pending. */
    public static final int STATE_NORMAL = 0;

    /** Refresh state: the directory is being refreshed. */
    public static final int REFRESH_STATE_REFRESHING = 1;

    /** The server's category of images. */
    public static final int CATEGORY_IMAGE = 3;

    /** Backup state of an album backup record that finished. */
    public static final int BACKUP_STATE_DONE = 0;

    /** Backup state of an album backup record that failed or has not finished. */
    public static final int BACKUP_STATE_FAILED = 1;

    private static final String SERVER_PATH_IS = Files.SERVER_PATH + "=? COLLATE NOCASE";

    private static final String SEPARATOR = AlbumBackupBean.SEPARATOR;

    private final String mBduss;

    /**
     * @param bduss the account's BDUSS; null for calls that need no account
     */
    public FileSystemProviderHelper(String bduss) {
        mBduss = bduss;
    }

    /**
     * A helper for the account with this local id: only the signed-in account's cache can be
     * read, so it binds to the current BDUSS when the id is that account's, and to none otherwise.
     */
    public FileSystemProviderHelper(int accountId) {
        AccountUtils account = AccountUtils.getInstance();
        mBduss = account.getAccountId() == accountId ? account.getBduss() : "";
    }

    // ------------------------------------------------------------------ uris

    private Uri filesUri() {
        return CloudUris.buildUri(mBduss);
    }

    private Uri searchUri() {
        return FileUriFactory.getFilesUri(mBduss);
    }

    private Uri userConfUri() {
        return withAccount(FileSystemContract.UserConf.CONTENT_URI);
    }

    private Uri strengthenAppUri() {
        return withAccount(FileSystemContract.BASE_CONTENT_URI.buildUpon().appendPath("toolbox")
                .appendPath("strengthen_app").build());
    }

    private Uri withAccount(Uri uri) {
        if (TextUtils.isEmpty(mBduss)) {
            return uri;
        }
        return uri.buildUpon().appendQueryParameter(CloudUris.PARAM_BDUSS, mBduss).build();
    }

    private static Uri withConflict(Uri uri, int conflictAlgorithm) {
        return uri.buildUpon().appendQueryParameter("CONFLICT", String.valueOf(conflictAlgorithm)).build();
    }

    /** @return a LIKE pattern (escape character '\') matching every path below the path */
    private static String descendantsPattern(String path) {
        String directory = CloudUris.asDirectory(path);
        return directory.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
    }

    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }

    // ------------------------------------------------------------------ file records

    private static ContentValues fileValues(String path, String fileName, boolean isDir, String s3Handle,
            int category, int property, String fid, long serverCTime, long serverMTime, long localCTime,
            long localMTime, String md5, long size, String parentPath) {
        ContentValues values = new ContentValues();
        values.put(Files.SERVER_PATH, path);
        values.put(Files.FILE_NAME, fileName);
        values.put(Files.ISDIR, isDir ? 1 : 0);
        values.put(Files.S3_HANDLE, s3Handle);
        values.put(Files.FILE_CATEGORY, category);
        values.put(Files.FILE_PROPERTY, property);
        values.put(Files.FID, fid);
        values.put(Files.SERVER_CTIME, serverCTime);
        values.put(Files.SERVER_MTIME, serverMTime);
        values.put(Files.CLIENT_CTIME, localCTime);
        values.put(Files.CLIENT_MTIME, localMTime);
        values.put(Files.FILE_MD5, md5);
        values.put(Files.FILE_SIZE, size);
        values.put(Files.PARENT_PATH, parentPath == null ? null : CloudUris.asDirectory(parentPath));
        return values;
    }

    /**
     * An insert of a file into the cache; a row with the same path is replaced, or kept when
     * keepExisting is true.
     */
    public ContentProviderOperation buildInsertOperation(String path, String fileName, boolean isDir,
            String s3Handle, int category, int property, String fid, long serverCTime, long serverMTime,
            long localCTime, long localMTime, String md5, long size, String parentPath, boolean keepExisting) {
        Uri uri = keepExisting ? withConflict(filesUri(), SQLiteDatabase.CONFLICT_IGNORE) : filesUri();
        return ContentProviderOperation.newInsert(uri)
                .withValues(fileValues(path, fileName, isDir, s3Handle, category, property, fid, serverCTime,
                        serverMTime, localCTime, localMTime, md5, size, parentPath))
                .build();
    }

    /** Same as buildInsertOperation. */
    public ContentProviderOperation newInsertOperation(String path, String fileName, boolean isDir,
            String s3Handle, int category, int property, String fid, long serverCTime, long serverMTime,
            long localCTime, long localMTime, String md5, long size, String parentPath, boolean keepExisting) {
        return buildInsertOperation(path, fileName, isDir, s3Handle, category, property, fid, serverCTime,
                serverMTime, localCTime, localMTime, md5, size, parentPath, keepExisting);
    }

    /** Same as buildInsertOperation. */
    public ContentProviderOperation buildFileRecord(String path, String fileName, boolean isDir,
            String s3Handle, int category, int property, String fid, long serverCTime, long serverMTime,
            long localCTime, long localMTime, String md5, long size, String parentPath, boolean keepExisting) {
        return buildInsertOperation(path, fileName, isDir, s3Handle, category, property, fid, serverCTime,
                serverMTime, localCTime, localMTime, md5, size, parentPath, keepExisting);
    }

    /** Same as buildInsertOperation. */
    public ContentProviderOperation buildFileOperation(String path, String fileName, boolean isDir,
            String s3Handle, int category, int property, String fid, long serverCTime, long serverMTime,
            long localCTime, long localMTime, String md5, long size, String parentPath, boolean keepExisting) {
        return buildInsertOperation(path, fileName, isDir, s3Handle, category, property, fid, serverCTime,
                serverMTime, localCTime, localMTime, md5, size, parentPath, keepExisting);
    }

    /**
     * An insert of a file into the search results (kept by the provider in memory, not in the
     * cache).
     */
    public ContentProviderOperation buildFileOperation(String path, String fileName, boolean isDir,
            String s3Handle, int category, int property, String fid, long serverCTime, long serverMTime,
            long localCTime, long localMTime, String md5, long size, String parentPath) {
        ContentValues values = fileValues(path, fileName, isDir, s3Handle, category, property, fid, serverCTime,
                serverMTime, localCTime, localMTime, md5, size, parentPath);
        // The search rows are read back as a Boolean.
        values.put(Files.ISDIR, Boolean.valueOf(isDir));
        values.put(Files.STATE, STATE_NORMAL);
        return ContentProviderOperation.newInsert(searchUri()).withValues(values).build();
    }

    /**
     * The record of a directory just created on the server. It goes in through the parent's
     * directory uri, so the provider answers with the uri of the new directory (see
     * CloudUris.getFilePath).
     */
    public ContentProviderOperation buildFileRecord(String path, String fileName, String fid, long serverCTime,
            long serverMTime, long localCTime, long localMTime, String parentPath) {
        ContentValues values = fileValues(path, fileName, true, null, 0, 0, fid, serverCTime, serverMTime,
                localCTime, localMTime, null, 0, parentPath);
        return ContentProviderOperation.newInsert(CloudUris.buildDirectoryUri(parentPath, mBduss))
                .withValues(values).build();
    }

    /**
     * An update of the server's facts about a cached file, keeping its local facts (local path,
     * state).
     */
    public ContentProviderOperation buildUpdateOperation(String path, String fileName, boolean isDir,
            String s3Handle, int category, int property, String fid, long serverCTime, long serverMTime,
            long localCTime, long localMTime, String md5, long size, String parentPath) {
        return ContentProviderOperation.newUpdate(filesUri())
                .withValues(fileValues(path, fileName, isDir, s3Handle, category, property, fid, serverCTime,
                        serverMTime, localCTime, localMTime, md5, size, parentPath))
                .withSelection(SERVER_PATH_IS, new String[] {path})
                .build();
    }

    /** Removes the cached file at the path and, for a directory, everything below it. */
    public ContentProviderOperation buildDeleteOperation(String path) {
        return ContentProviderOperation.newDelete(filesUri())
                .withSelection(SERVER_PATH_IS + " OR " + Files.SERVER_PATH + " LIKE ? ESCAPE '\\'",
                        new String[] {path, descendantsPattern(path)})
                .build();
    }

    /** Empties the cache (before a full reload). */
    public ContentProviderOperation buildClearOperation() {
        return ContentProviderOperation.newDelete(filesUri()).build();
    }

    /** Empties the search results. */
    public ContentProviderOperation buildClearSearchResultOperation() {
        return ContentProviderOperation.newDelete(searchUri()).build();
    }

    /** Moves the row at path into the directory dest (its children are handled by the caller). */
    public ContentProviderOperation newMoveOperation(String path, String dest) {
        String name = path;
        int slash = path.lastIndexOf('/');
        if (slash >= 0) {
            name = path.substring(slash + 1);
        }
        String directory = CloudUris.asDirectory(dest);
        return ContentProviderOperation.newUpdate(filesUri())
                .withValue(Files.SERVER_PATH, directory + name)
                .withValue(Files.PARENT_PATH, directory)
                .withSelection(SERVER_PATH_IS, new String[] {path})
                .build();
    }

    /** Renames the row at path to dest (same directory), whose last part is name. */
    public ContentProviderOperation newRenameOperation(String path, String dest, String name) {
        return ContentProviderOperation.newUpdate(filesUri())
                .withValue(Files.SERVER_PATH, dest)
                .withValue(Files.FILE_NAME, name)
                .withSelection(SERVER_PATH_IS, new String[] {path})
                .build();
    }

    // ------------------------------------------------------------------ directory refresh

    /** Records that a refresh of parentPath has seen the file at path. */
    public ContentProviderOperation buildSyncOperation(String path, String fid, String parentPath) {
        return ContentProviderOperation.newInsert(CloudUris.buildRefreshUri(mBduss))
                .withValue(Files.SERVER_PATH, path)
                .withValue(Files.FID, fid)
                .withValue(Files.PARENT_PATH, CloudUris.asDirectory(parentPath))
                .build();
    }

    /** Forgets the rows a refresh of the directory has seen. */
    public ContentProviderOperation newClearDirectoryCacheOperation(String directory) {
        return ContentProviderOperation.newDelete(CloudUris.buildRefreshDirectoryUri(directory, mBduss)).build();
    }

    /**
     * Ends a refresh of the directory: cached children the refresh did not see are removed.
     */
    public ContentProviderOperation newCommitRefreshOperation(String directory) {
        return ContentProviderOperation.newDelete(CloudUris.buildDirectoryUri(directory, mBduss)).build();
    }

    /** Marks the directory as being refreshed. */
    public void markDirectoryRefreshing(Context context, String directory) throws RemoteException,
            OperationApplicationException {
        setRefreshing(context, directory, true);
    }

    /** Clears the refreshing mark of the directory. */
    public void resetDirectoryState(Context context, String directory) throws RemoteException,
            OperationApplicationException {
        setRefreshing(context, directory, false);
    }

    private void setRefreshing(Context context, String directory, boolean refreshing) throws RemoteException,
            OperationApplicationException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(1);
        operations.add(ContentProviderOperation.newUpdate(CloudUris.buildRefreshStateUri(directory, mBduss))
                .withValue("state_is_refreshing", Boolean.valueOf(refreshing)).build());
        context.getContentResolver().applyBatch(FileSystemContract.AUTHORITY, operations);
    }

    /**
     * @return {@link #REFRESH_STATE_REFRESHING} while the directory is being refreshed, else 0
     */
    public int getRefreshState(Context context, String directory) {
        Cursor cursor = context.getContentResolver().query(CloudUris.buildRefreshStateUri(directory, mBduss),
                null, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** @return whether a refresh state means "being refreshed" */
    public boolean isRefreshing(int refreshState) {
        return refreshState == REFRESH_STATE_REFRESHING;
    }

    // ------------------------------------------------------------------ deleting marks

    /** Marks the rows of the paths as being deleted. */
    public void markDeleting(Context context, ArrayList<String> paths) throws RemoteException,
            OperationApplicationException {
        setState(context, paths, STATE_DELETING);
    }

    /** Clears the deleting mark of the rows of the paths. */
    public void resetDeleting(Context context, ArrayList<String> paths) throws RemoteException,
            OperationApplicationException {
        setState(context, paths, STATE_NORMAL);
    }

    private void setState(Context context, List<String> paths, int state) throws RemoteException,
            OperationApplicationException {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(paths.size());
        for (String path : paths) {
            operations.add(ContentProviderOperation.newUpdate(filesUri()).withValue(Files.STATE, state)
                    .withSelection(SERVER_PATH_IS, new String[] {path}).build());
        }
        context.getContentResolver().applyBatch(FileSystemContract.AUTHORITY, operations);
    }

    /**
     * @return {@link #STATE_DELETING} when the directory or a directory above it is being
     *         deleted, else {@link #STATE_NORMAL}
     */
    public int getDeleteState(Context context, String directory) {
        ArrayList<String> paths = new ArrayList<String>();
        String path = CloudUris.asFile(directory);
        while (path.length() > 1) {
            paths.add(path);
            int slash = path.lastIndexOf('/');
            path = slash <= 0 ? "/" : path.substring(0, slash);
        }
        if (paths.isEmpty()) {
            return STATE_NORMAL;
        }
        String[] args = new String[paths.size() + 1];
        args[0] = String.valueOf(STATE_DELETING);
        for (int i = 0; i < paths.size(); i++) {
            args[i + 1] = paths.get(i);
        }
        Cursor cursor = context.getContentResolver().query(filesUri(), new String[] {Files._ID},
                Files.STATE + "=? AND " + Files.SERVER_PATH + " IN (" + placeholders(paths.size()) + ")", args, null);
        if (cursor == null) {
            return STATE_NORMAL;
        }
        try {
            return cursor.getCount() > 0 ? STATE_DELETING : STATE_NORMAL;
        } finally {
            cursor.close();
        }
    }

    /** @return whether a row state (the state column) means "being deleted" */
    public boolean isDeleting(int state) {
        return state == STATE_DELETING;
    }

    // ------------------------------------------------------------------ removing rows

    /** Removes everything cached below the directories. */
    public void deleteChildren(Context context, List<String> paths) {
        if (paths == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        for (String path : paths) {
            resolver.delete(filesUri(), Files.SERVER_PATH + " LIKE ? ESCAPE '\\'",
                    new String[] {descendantsPattern(path)});
        }
    }

    /** Removes the cached rows of the paths. */
    public void deleteFiles(Context context, List<String> paths) {
        if (paths == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        for (String path : paths) {
            resolver.delete(filesUri(), SERVER_PATH_IS, new String[] {path});
        }
    }

    /** Empties the search results. */
    public void clearFiles(Context context) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(1);
        operations.add(buildClearSearchResultOperation());
        context.getContentResolver().applyBatch(FileSystemContract.AUTHORITY, operations);
    }

    /**
     * Closes the provider's database of the signed-out account; its search results go with it.
     * Failures are only logged.
     */
    public void clearSid(Context context) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(1);
        operations.add(ContentProviderOperation.newUpdate(
                FileSystemContract.BASE_CONTENT_URI.buildUpon().appendPath("databases").build()).build());
        try {
            context.getContentResolver().applyBatch(FileSystemContract.AUTHORITY, operations);
        } catch (RemoteException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (OperationApplicationException e) {
            NetdiskLog.error(TAG, "", e);
        }
    }

    // ------------------------------------------------------------------ reading files

    /** @return the cached row of the path (FileSystemContract.Query columns), or null */
    public Cursor queryByPath(Context context, String path) {
        return context.getContentResolver().query(CloudUris.buildServerPathUri(path, mBduss),
                FileSystemContract.Query.PROJECTION, null, null, null);
    }

    /** Same as queryByPath. */
    public Cursor queryFile(Context context, String path) {
        return queryByPath(context, path);
    }

    /** @return the rows of a uri of this provider (FileSystemContract.Query columns), or null */
    public Cursor getFileCursor(Context context, Uri uri) {
        return context.getContentResolver().query(uri, FileSystemContract.Query.PROJECTION, null, null, null);
    }

    private boolean hasRow(Context context, String selection, String[] args) {
        Cursor cursor = context.getContentResolver().query(filesUri(), new String[] {Files._ID}, selection, args,
                null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /** @return whether the path is cached */
    public boolean isFileExist(Context context, String path) {
        return hasRow(context, SERVER_PATH_IS, new String[] {path});
    }

    /** @return whether the path is cached with this server modification time */
    public boolean isFileExist(Context context, String path, long serverMTime) {
        return hasRow(context, SERVER_PATH_IS + " AND " + Files.SERVER_MTIME + "=?",
                new String[] {path, String.valueOf(serverMTime)});
    }

    /** Same as isFileExist. */
    public boolean exists(Context context, String path) {
        return isFileExist(context, path);
    }

    /** Same as isFileExist. */
    public boolean existsAt(Context context, String path) {
        return isFileExist(context, path);
    }

    /** @return whether the category is the image category */
    public boolean isImageCategory(int category) {
        return category == CATEGORY_IMAGE;
    }

    /**
     * Records where the downloaded copy of a cloud file lies and when it was last changed.
     *
     * @param localDirectory the folder of the local copy (kept in the log only)
     */
    public void updateLocalFileInfo(Context context, String remotePath, String localDirectory, String localPath,
            long lastModified) throws RemoteException, OperationApplicationException {
        NetdiskLog.v(TAG, "updateLocalFileInfo " + remotePath + " -> " + localDirectory);
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(1);
        operations.add(ContentProviderOperation.newUpdate(filesUri()).withValue(Files.LOCAL_PATH, localPath)
                .withValue(Files.LOCAL_LAST_MODIFY_TIME, lastModified)
                .withSelection(SERVER_PATH_IS, new String[] {remotePath}).build());
        context.getContentResolver().applyBatch(FileSystemContract.AUTHORITY, operations);
    }

    /**
     * @return the transfer progress of the signed-in account's upload tasks to these remote
     *         paths, by remote path
     */
    public HashMap<String, LoadProgress> getLoadProgressMap(Context context, ArrayList<String> remotePaths) {
        HashMap<String, LoadProgress> result = new HashMap<String, LoadProgress>();
        if (remotePaths == null || remotePaths.isEmpty()) {
            return result;
        }
        String accountId = String.valueOf(AccountUtils.getInstance().getAccountId());
        final int chunk = 500;
        for (int start = 0; start < remotePaths.size(); start += chunk) {
            List<String> part = remotePaths.subList(start, Math.min(remotePaths.size(), start + chunk));
            String[] args = new String[part.size() + 1];
            args[0] = accountId;
            for (int i = 0; i < part.size(); i++) {
                args[i + 1] = part.get(i);
            }
            Cursor cursor = DatabaseManager.getInstance().query(DatabaseHelper.TABLE_TASK_INFO,
                    new String[] {"remote_url", "size", "offset_size"},
                    "account_id=? AND type=0 AND remote_url IN (" + placeholders(part.size()) + ")", args, null,
                    null, null);
            if (cursor == null) {
                continue;
            }
            try {
                while (cursor.moveToNext()) {
                    LoadProgress progress = new LoadProgress();
                    progress.path = cursor.getString(0);
                    progress.totalSize = cursor.getLong(1);
                    progress.loadedSize = cursor.getLong(2);
                    result.put(progress.path, progress);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /** @return the id of the process the provider runs in, or -1 when it can't be asked */
    public int getMainProcessId(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    FileSystemContract.BASE_CONTENT_URI.buildUpon().appendPath("pid").build(), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (RuntimeException e) {
            NetdiskLog.w(TAG, "pid query failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    // ------------------------------------------------------------------ album backup records

    /**
     * An insert of an album backup record.
     *
     * @param value "localPath,,lmtime"
     * @param isServer whether the server's backup list holds it
     * @param state {@link #BACKUP_STATE_DONE} or {@link #BACKUP_STATE_FAILED}
     */
    public ContentProviderOperation buildAlbumBackupOperation(String function, String value, boolean isServer,
            int state) {
        return ContentProviderOperation.newInsert(userConfUri()).withValue(UserConfColumns.FUNCTION, function)
                .withValue(UserConfColumns.VALUE, value).withValue(UserConfColumns.IS_SERVER, isServer ? 1 : 0)
                .withValue(UserConfColumns.STATE, state).build();
    }

    /**
     * Adds the record of a backed-up (or failed) album file.
     *
     * @return the uri of the new row, or null when it could not be written
     */
    public Uri insertBackupTask(Context context, AlbumBackupBean bean, boolean isSynced, boolean isUploadFinished) {
        ContentValues values = new ContentValues();
        values.put(UserConfColumns.FUNCTION, UserConfBeanFunction.ALBUM_BACKUP);
        values.put(UserConfColumns.VALUE, bean.buildValue());
        values.put(UserConfColumns.IS_SERVER, isSynced ? 1 : 0);
        values.put(UserConfColumns.STATE, isUploadFinished ? BACKUP_STATE_DONE : BACKUP_STATE_FAILED);
        return context.getContentResolver().insert(userConfUri(), values);
    }

    /**
     * Sets the state of the record of an album file, adding the record when there is none.
     */
    public void updateBackupState(Context context, AlbumBackupBean bean, boolean isSynced, boolean isSuccess) {
        if (bean == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(UserConfColumns.IS_SERVER, isSynced ? 1 : 0);
        values.put(UserConfColumns.STATE, isSuccess ? BACKUP_STATE_DONE : BACKUP_STATE_FAILED);
        int updated = context.getContentResolver().update(userConfUri(), values,
                UserConfColumns.FUNCTION + "=? AND " + UserConfColumns.VALUE + "=?",
                new String[] {UserConfBeanFunction.ALBUM_BACKUP, bean.buildValue()});
        if (updated <= 0) {
            insertBackupTask(context, bean, isSynced, isSuccess);
        }
    }

    private Cursor queryUserConf(Context context, String selection, String[] args, int limit) {
        String order = UserConfColumns._ID + " DESC" + (limit > 0 ? " LIMIT " + limit : "");
        return context.getContentResolver().query(userConfUri(),
                new String[] {UserConfColumns.VALUE, UserConfColumns.STATE}, selection, args, order);
    }

    /** @return the files whose backup failed, newest record first */
    public LinkedList<AlbumBackupBean> getBackupFailList(Context context, String function) {
        LinkedList<AlbumBackupBean> result = new LinkedList<AlbumBackupBean>();
        Cursor cursor = queryUserConf(context, UserConfColumns.FUNCTION + "=? AND " + UserConfColumns.STATE + "<>?",
                new String[] {function, String.valueOf(BACKUP_STATE_DONE)}, 0);
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                AlbumBackupBean bean = parseBean(cursor.getString(cursor.getColumnIndexOrThrow(UserConfColumns.VALUE)));
                if (bean != null) {
                    result.add(bean);
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private static AlbumBackupBean parseBean(String value) {
        if (value == null) {
            return null;
        }
        int separator = value.lastIndexOf(SEPARATOR);
        if (separator <= 0) {
            return null;
        }
        try {
            return new AlbumBackupBean(value.substring(0, separator),
                    Long.parseLong(value.substring(separator + SEPARATOR.length())));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * @return the keys ("localPath,,lmtime") of the files already backed up, newest first, at
     *         most limit (0: all); null when the records can't be read
     */
    public LinkedList<String> getLimitBackupTasks(Context context, String function, String bduss, int limit) {
        Cursor cursor = queryUserConf(context, UserConfColumns.FUNCTION + "=? AND " + UserConfColumns.STATE + "=?",
                new String[] {function, String.valueOf(BACKUP_STATE_DONE)}, limit);
        if (cursor == null) {
            return null;
        }
        LinkedList<String> result = new LinkedList<String>();
        try {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(cursor.getColumnIndexOrThrow(UserConfColumns.VALUE)));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private ArrayList<String> readEntries(Context context, String selection, String[] args, int limit) {
        Cursor cursor = queryUserConf(context, selection, args, limit);
        if (cursor == null) {
            return null;
        }
        ArrayList<String> result = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(cursor.getColumnIndexOrThrow(UserConfColumns.VALUE)) + SEPARATOR
                        + cursor.getInt(cursor.getColumnIndexOrThrow(UserConfColumns.STATE)));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * @return every record as the server keeps it ("localPath,,lmtime,,state"), newest first, at
     *         most limit (0: all); null when the records can't be read
     */
    public ArrayList<String> getUserConfList(Context context, String function, String bduss, int limit) {
        return readEntries(context, UserConfColumns.FUNCTION + "=?", new String[] {function}, limit);
    }

    /**
     * @return the records the server does not hold yet, as getUserConfList gives them
     */
    public ArrayList<String> getNeedUploadBackupTasks(Context context, String function, String bduss, int limit) {
        return readEntries(context, UserConfColumns.FUNCTION + "=? AND " + UserConfColumns.IS_SERVER + "=0",
                new String[] {function}, limit);
    }

    /** @return whether the server already holds a backed-up file with this md5 */
    public boolean containsMd5(String md5, Context context) {
        if (TextUtils.isEmpty(md5)) {
            return false;
        }
        Cursor cursor = context.getContentResolver().query(FileSystemContract.BackupMd5.buildUri(mBduss),
                new String[] {FileSystemContract.BackupMd5._ID}, FileSystemContract.BackupMd5.MD5 + "=?",
                new String[] {md5}, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    // ------------------------------------------------------------------ tool box apps

    /** Empties the tool box app list (before a new list is written). */
    public ContentProviderOperation buildStrengthenAppClearOperation() {
        return ContentProviderOperation.newDelete(strengthenAppUri()).build();
    }

    /** An insert of one tool box app. */
    public ContentProviderOperation buildStrengthenAppOperation(int appId, String title, String desc, String content,
            String downloadUrl, String iconUrl, String packageName, int isRecommend, int isNew, int type, float size,
            String originalUrl, int isInstalled) {
        return ContentProviderOperation.newInsert(strengthenAppUri()).withValue(StrengthenApp.APP_ID, appId)
                .withValue(StrengthenApp.APP_TITLE, title).withValue(StrengthenApp.APP_DESC, desc)
                .withValue(StrengthenApp.APP_CONTENT, content).withValue(StrengthenApp.DOWNLOAD_URL, downloadUrl)
                .withValue(StrengthenApp.ICON_URL, iconUrl).withValue(StrengthenApp.PACKAGE_NAME, packageName)
                .withValue(StrengthenApp.IS_RECOMMEND, isRecommend).withValue(StrengthenApp.IS_NEW, isNew)
                .withValue(StrengthenApp.APP_TYPE, type).withValue(StrengthenApp.APP_SIZE, String.valueOf(size))
                .withValue(StrengthenApp.ORIGINAL_URL, originalUrl).withValue(StrengthenApp.IS_INSTALLED, isInstalled)
                .build();
    }

    /** Sets whether the app of the package is installed (1) or not (0). */
    public void updateAppState(Context context, String packageName, int installed) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Uri uri = withAccount(FileSystemContract.BASE_CONTENT_URI.buildUpon().appendPath("toolbox")
                .appendPath("strengthen_app").appendPath(packageName).build());
        ContentValues values = new ContentValues();
        values.put(StrengthenApp.IS_INSTALLED, installed);
        context.getContentResolver().update(uri, values, null, null);
    }

    /** The function names of the backup records. */
    private interface UserConfBeanFunction {
        String ALBUM_BACKUP = "albumbackup";
    }
}
