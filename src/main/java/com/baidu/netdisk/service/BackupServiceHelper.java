/*
 * Starts album-backup work and makes the server calls behind it. Four of the five public static
 * methods check connectivity first, and cancelBackup does not. Each of them reads the current
 * account's bduss and starts BackupService with an action, the caller's ResultReceiver and that
 * bduss. The instance methods call AlbumBackupApi for the backup lock, the md5 list and user
 * configuration. On failure they retry by calling themselves again through small helpers that add
 * one to a retry count until a limit is reached. Depending on the exception type, running out of
 * retries either returns false or rethrows an IOException or RemoteException.
 */
package com.baidu.netdisk.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.backup.albumbackup.model.BackupMD5Bean;
import com.baidu.netdisk.io.AlbumBackupApi;
import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.userconf.UserConfBean;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.util.ConnectivityChecker;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.config.ConfigStore2;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 备份服务的帮助类，提供备份服务所需方法的调用。
 */
public class BackupServiceHelper {

    private static final String TAG = "BackupServiceHelper";

    /**
     * Retry limit for the lock and md5-list calls. The check is retryCount < RETRY_COUNT, so a
     * chain started at 0 makes up to four attempts (counts 0, 1, 2, 3). The user-config methods
     * use their own literal limit of 2.
     */
    private static final int RETRY_COUNT = 3;

    /**
     * Built once from the first Context passed to checkNetworkAvailable and reused by every later
     * call, whatever context that call passes.
     */
    private static ConnectivityChecker networkChecker;

    /**
     * Returns true when the network is up. Otherwise it sends result code 2 with the ERROR_NETWORK
     * flag to the receiver, if one is given, and returns false so that the caller starts no
     * service.
     */
    private static boolean checkNetworkAvailable(Context context, ResultReceiver resultReceiver) {
        if (networkChecker == null) {
            networkChecker = new ConnectivityChecker(context);
        }
        if (!networkChecker.isNetworkAvailable()) {
            // 无网络连接，直接失败返回。
            if (resultReceiver != null) {
                Bundle resultData = new Bundle();
                resultData.putBoolean("com.baidu.netdisk.ERROR_NETWORK", true);
                resultReceiver.send(2, resultData);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 准备备份，无网络时通过resultReceiver返回错误。
     */
    public static void prepareBackup(Context context, ResultReceiver resultReceiver) {
        if (checkNetworkAvailable(context, resultReceiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            // With no logged-in bduss nothing is started and the receiver gets no result, unlike
            // the no-network case.
            if (!TextUtils.isEmpty(bduss)) {
                // The service gets the receiver and the bduss as extras and picks its work from
                // the action string; the starters below follow the same pattern.
                Intent intent = new Intent(context, BackupService.class)
                        .setAction("com.baidu.netdisk.ACTION_PREPARE_BACKUP")
                        .putExtra("com.baidu.netdisk.EXTRA_RESULT_RECEIVER", resultReceiver)
                        .putExtra("com.baidu.netdisk.EXTRA_BDUSS", bduss);
                context.startService(intent);
            }
        }
    }

    /**
     * 为其他应用获取备份锁。
     */
    public static void otherAppGetLock(Context context, ResultReceiver resultReceiver) {
        if (checkNetworkAvailable(context, resultReceiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (!TextUtils.isEmpty(bduss)) {
                Intent intent = new Intent(context, BackupService.class)
                        .setAction("com.baidu.netdisk.ACTION_OTHER_APP_GET_LOCK")
                        .putExtra("com.baidu.netdisk.EXTRA_RESULT_RECEIVER", resultReceiver)
                        .putExtra("com.baidu.netdisk.EXTRA_BDUSS", bduss);
                context.startService(intent);
            }
        }
    }

    /**
     * 同步服务Md5List
     */
    public static void getMd5List2(Context context, ResultReceiver resultReceiver) {
        if (checkNetworkAvailable(context, resultReceiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (!TextUtils.isEmpty(bduss)) {
                Intent intent = new Intent(context, BackupService.class)
                        .setAction("com.baidu.netdisk.ACTION_GET_MD5_LIST")
                        .putExtra("com.baidu.netdisk.EXTRA_RESULT_RECEIVER", resultReceiver)
                        .putExtra("com.baidu.netdisk.EXTRA_BDUSS", bduss);
                context.startService(intent);
            }
        }
    }

    /**
     * Cancelling skips the network check, so the cancel intent is sent even when offline; it still
     * needs a non-empty bduss.
     */
    public static void cancelBackup(Context context, ResultReceiver resultReceiver){
        String bduss = AccountUtils.getInstance().getBduss();
        if (!TextUtils.isEmpty(bduss)) {
            Intent intent = new Intent(context, BackupService.class)
                    .setAction("com.baidu.netdisk.ACTION_CANCEL_BACKUP")
                    .putExtra("com.baidu.netdisk.EXTRA_RESULT_RECEIVER", resultReceiver)
                    .putExtra("com.baidu.netdisk.EXTRA_BDUSS", bduss);
            context.startService(intent);
        }
    }

    /**
     * 查询备份任务
     */
    public static void queryTask(Context context, ResultReceiver resultReceiver){
        if (checkNetworkAvailable(context, resultReceiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (!TextUtils.isEmpty(bduss)) {
                Intent intent = new Intent(context, BackupService.class)
                        .setAction("com.baidu.netdisk.ACTION_QUERY_TASK")
                        .putExtra("com.baidu.netdisk.EXTRA_RESULT_RECEIVER", resultReceiver)
                        .putExtra("com.baidu.netdisk.EXTRA_BDUSS", bduss);
                context.startService(intent);
            }
        }
    }

    /**
     * 获取服务器上的备份锁。<br>
     * 如果获取失败返回false.
     */
    boolean getLock2(final String bduss, final String userId, final String albumId,
            final int retryCount) throws IOException, RemoteException {
        // Calls getLock once, then passes a false result to retryGetLock, which calls this method
        // again with retryCount + 1 while the count is below RETRY_COUNT. Starting at 0, a server
        // that keeps answering false gets four calls and the method returns false.
        boolean result = false;

        try {
            result = new AlbumBackupApi(bduss).getLock(userId, albumId);
            // After a successful call retryGetLock returns true unchanged. Because this call sits
            // inside the try, an exception escaping a deeper attempt is caught by this frame's
            // catch blocks, which may retry again from this frame's count.
            result = retryGetLock(bduss, userId, albumId, retryCount, result);
        } catch (KeyManagementException e) {
            // For the key, key-store, algorithm, unsupported-operation and parse errors the result
            // stays false, so once retries run out the method returns false instead of throwing.
            NetdiskLog.warn(TAG, "", e);
            result = retryGetLock(bduss, userId, albumId, retryCount, result);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryGetLock(bduss, userId, albumId, retryCount, result);
        } catch (UnsupportedOperationException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryGetLock(bduss, userId, albumId, retryCount, result);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryGetLock(bduss, userId, albumId, retryCount, result);
        } catch (KeyStoreException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryGetLock(bduss, userId, albumId, retryCount, result);
        } catch (ParseException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryGetLock(bduss, userId, albumId, retryCount, result);
        } catch (JSONException e) {
            NetdiskLog.warn(TAG, "", e);
            // Retried like the others, but when retries run out it surfaces as an IOException,
            // whereas refreshLock2 and releaseLock2 return false in the same case.
            if (!retryGetLock(bduss, userId, albumId, retryCount, result)) {
                // json返回实体错误时，统一转换为IO异常
                throw new IOException("jsonexception2IOException");
            }
            // Reached only when a retry returned true.
            result = true;
        } catch (IOException e) {
            NetdiskLog.warn(TAG, "", e);
            // retryGetLock either returns the deeper attempt's result or lets its exception
            // propagate out of this catch block; only a false result makes this frame rethrow its
            // own exception.
            if (!retryGetLock(bduss, userId, albumId, retryCount, result)) {
                throw e;
            }
            result = true;
        } catch (RemoteException e) {
            NetdiskLog.warn(TAG, "", e);
            // Any other error code is retried like an IOException.
            if (e.getErrorCode() == 1003) {
                // 1003错误不重试，直接抛出
                throw e;
            }
            if (!retryGetLock(bduss, userId, albumId, retryCount, result)) {
                throw e;
            }
            result = true;
        }
        return result;
    }

    /**
     * Retries only when the previous attempt returned false and the count is below RETRY_COUNT;
     * otherwise the given result is returned as is. For retryCount 2 it calls getLock2 with 3, and
     * that attempt can no longer retry.
     */
    private boolean retryGetLock(String bduss, String userId, String albumId, int retryCount,
            boolean result) throws IOException, RemoteException {
        if (!result && retryCount < RETRY_COUNT) {
            int tempCount = retryCount + 1;
            NetdiskLog.verbose(TAG, "retryCount:" + tempCount);
            result = getLock2(bduss, userId, albumId, tempCount);
        }
        return result;
    }

    /**
     * Same rule as retryGetLock, re-entering refreshLock2 with the count raised by one.
     */
    private boolean retryRefreshLock(String bduss, String userId, String albumId, int retryCount,
            boolean result) throws IOException, RemoteException {
        if (!result && retryCount < RETRY_COUNT) {
            int tempCount = retryCount + 1;
            NetdiskLog.verbose(TAG, "retryCount:" + tempCount);
            result = refreshLock2(bduss, userId, albumId, tempCount);
        }
        return result;
    }

    /**
     * Same rule, re-entering releaseLock2.
     */
    private boolean retryReleaseLock(String bduss, String userId, String albumId, int retryCount,
            boolean result) throws IOException, RemoteException {
        if (!result && retryCount < RETRY_COUNT) {
            int tempCount = retryCount + 1;
            NetdiskLog.verbose(TAG, "retryCount:" + tempCount);
            result = releaseLock2(bduss, userId, albumId, tempCount);
        }
        return result;
    }

    /**
     * 刷新备份锁。如果刷新失败，则返回false。
     */
    boolean refreshLock2(final String bduss, final String userId, final String albumId,
            final int retryCount) throws IOException, RemoteException {
        // Same retry scheme as getLock2, except that a JSONException is treated like the key and
        // parse errors: after the last retry it yields false rather than an IOException.
        boolean result = false;
        try {
            result = new AlbumBackupApi(bduss).refreshLock(userId, albumId);
            result = retryRefreshLock(bduss, userId, albumId, retryCount, result);
        } catch (KeyManagementException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryRefreshLock(bduss, userId, albumId, retryCount, result);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryRefreshLock(bduss, userId, albumId, retryCount, result);
        } catch (UnsupportedOperationException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryRefreshLock(bduss, userId, albumId, retryCount, result);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryRefreshLock(bduss, userId, albumId, retryCount, result);
        } catch (KeyStoreException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryRefreshLock(bduss, userId, albumId, retryCount, result);
        } catch (ParseException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryRefreshLock(bduss, userId, albumId, retryCount, result);
        } catch (JSONException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryRefreshLock(bduss, userId, albumId, retryCount, result);
        } catch (IOException e) {
            NetdiskLog.warn(TAG, "", e);
            if (!retryRefreshLock(bduss, userId, albumId, retryCount, result)) {
                throw e;
            }
            result = true;
        } catch (RemoteException e) {
            NetdiskLog.warn(TAG, "", e);
            if (e.getErrorCode() == 1003) {
                // 1003错误不重试，直接抛出
                throw e;
            }
            if (!retryRefreshLock(bduss, userId, albumId, retryCount, result)) {
                throw e;
            }
            result = true;
        }
        return result;
    }

    /**
     * 主动释放备份锁。如果释放失败，则返回false
     */
    boolean releaseLock2(final String bduss, final String userId, final String albumId,
            final int retryCount) throws IOException, RemoteException {
        // Same scheme as refreshLock2. Only an IOException or a RemoteException can escape, and a
        // RemoteException with code 1003 escapes at once without a retry.
        boolean result = false;
        try {
            result = new AlbumBackupApi(bduss).releaseLock(userId, albumId);

            result = retryReleaseLock(bduss, userId, albumId, retryCount, result);
        } catch (KeyManagementException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryReleaseLock(bduss, userId, albumId, retryCount, result);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryReleaseLock(bduss, userId, albumId, retryCount, result);
        } catch (UnsupportedOperationException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryReleaseLock(bduss, userId, albumId, retryCount, result);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryReleaseLock(bduss, userId, albumId, retryCount, result);
        } catch (KeyStoreException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryReleaseLock(bduss, userId, albumId, retryCount, result);
        } catch (ParseException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryReleaseLock(bduss, userId, albumId, retryCount, result);
        } catch (JSONException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryReleaseLock(bduss, userId, albumId, retryCount, result);
        } catch (IOException e) {
            NetdiskLog.warn(TAG, "", e);
            if (!retryReleaseLock(bduss, userId, albumId, retryCount, result)) {
                throw e;
            }
            result = true;
        } catch (RemoteException e) {
            NetdiskLog.warn(TAG, "", e);
            if (e.getErrorCode() == 1003) {
                // 1003错误不重试，直接抛出
                throw e;
            }
            if (!retryReleaseLock(bduss, userId, albumId, retryCount, result)) {
                throw e;
            }
            result = true;
        }
        return result;
    }

    /**
     * 从服务端同步md5列表，游标存入配置，还有更多数据时继续拉取。
     */
    boolean syncMd5List(String bduss, String userId, String albumId, final String tag,
            ContentResolver resolver, final int retryCount) throws IOException, RemoteException {
        boolean result = false;
        try {
            BackupMD5Bean retItem = new AlbumBackupApi(bduss).getMd5List(userId, albumId, tag,
                    resolver);
            if (retItem != null) {
                // The cursor is saved and committed before any further page is requested, so if a
                // later page fails, the cursor of the last page received stays stored.
                ConfigStore2.putString("md5_cursor", retItem.cursor);
                ConfigStore2.commit();

                result = true;
                if (retItem.hasMore) {
                    // The next page is requested with the returned cursor as the second argument
                    // and the retry count reset to 0, so each page gets its own full set of
                    // retries. The method returns the last page's result and uses one stack frame
                    // per page.
                    result = syncMd5List(bduss, retItem.cursor, albumId, tag, resolver, 0);
                }
            } else {
                // A null bean counts as a failed attempt. Unlike the lock helpers, retryMd5List
                // does not look at a previous result.
                result = retryMd5List(bduss, userId, albumId, tag, resolver, retryCount);
            }
        } catch (KeyManagementException e) {
            // The page and retry calls are inside the try, so an exception from a deeper page is
            // caught here too. Recovery then refetches this frame's page with this frame's
            // arguments and count.
            NetdiskLog.warn(TAG, "", e);
            result = retryMd5List(bduss, userId, albumId, tag, resolver, retryCount);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryMd5List(bduss, userId, albumId, tag, resolver, retryCount);
        } catch (UnsupportedOperationException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryMd5List(bduss, userId, albumId, tag, resolver, retryCount);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryMd5List(bduss, userId, albumId, tag, resolver, retryCount);
        } catch (KeyStoreException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryMd5List(bduss, userId, albumId, tag, resolver, retryCount);
        } catch (ParseException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryMd5List(bduss, userId, albumId, tag, resolver, retryCount);
        } catch (JSONException e) {
            NetdiskLog.warn(TAG, "", e);
            if (!retryMd5List(bduss, userId, albumId, tag, resolver, retryCount)) {
                // json返回实体错误时，统一转换为IO异常
                throw new IOException("jsonexception2IOException");
            }
            result = true;
        } catch (IOException e) {
            NetdiskLog.warn(TAG, "", e);
            if (!retryMd5List(bduss, userId, albumId, tag, resolver, retryCount)) {
                throw e;
            }
            result = true;
        } catch (RemoteException e) {
            NetdiskLog.warn(TAG, "", e);

            // 此处处理与其他不同，不检查1003错误，md5读取失败时要重试。
            if (!retryMd5List(bduss, userId, albumId, tag, resolver, retryCount)) {
                throw e;
            }
            result = true;
        }
        return result;
    }

    /**
     * Raises the count and tries again while it is below RETRY_COUNT, otherwise returns false;
     * starting at 0 this allows four calls in a chain.
     */
    private boolean retryMd5List(String bduss, String userId, String albumId, final String tag,
            ContentResolver resolver, int retryCount) throws IOException, RemoteException {
        if (retryCount < RETRY_COUNT) {
            retryCount++;
            return syncMd5List(bduss, userId, albumId, tag, resolver, retryCount);
        }
        return false;
    }

    /**
     * 获取云端用户配置
     */
    protected boolean getUserConfWithRetry(String bduss, String userId, String albumId,
            ContentResolver resolver, int retryCount) throws IOException, RemoteException {
        boolean result = false;
        // The call goes ahead only while userId equals the account's current bduss. The check runs
        // again on every retry, so if the account changes between attempts the chain stops with
        // false. A null userId throws NullPointerException here.
        if (!userId.equals(AccountUtils.getInstance().getBduss())) {
            NetdiskLog.warn(TAG, "action cancel");
            return result;
        }

        NetdiskLog.info(TAG, "getUserConfWithRetry retrycount:" + retryCount);
        // The API object is built from userId, while bduss is passed as the first argument to
        // getUserConf.
        AlbumBackupApi album = new AlbumBackupApi(userId);

        try {
            result = album.getUserConf(bduss, albumId, resolver, userId);
            // The literal limit 2 means a chain started at 0 makes at most three calls (counts 0,
            // 1, 2).
            if (!result && retryCount < 2) {
                retryCount++;
                NetdiskLog.verbose(TAG, "retryCount:" + retryCount);
                result = getUserConfWithRetry(bduss, userId, albumId, resolver, retryCount);
            }
        } catch (KeyManagementException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryUserConf(bduss, userId, albumId, resolver, retryCount);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryUserConf(bduss, userId, albumId, resolver, retryCount);
        } catch (UnsupportedOperationException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryUserConf(bduss, userId, albumId, resolver, retryCount);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryUserConf(bduss, userId, albumId, resolver, retryCount);
        } catch (KeyStoreException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryUserConf(bduss, userId, albumId, resolver, retryCount);
        } catch (ParseException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryUserConf(bduss, userId, albumId, resolver, retryCount);
        } catch (JSONException e) {
            NetdiskLog.warn(TAG, "", e);
            result = retryUserConf(bduss, userId, albumId, resolver, retryCount);
        } catch (ClientProtocolException e) {
            // ClientProtocolException is a subclass of IOException. Catching it first means that
            // after the last retry it yields false instead of being rethrown.
            NetdiskLog.warn(TAG, "", e);
            result = retryUserConf(bduss, userId, albumId, resolver, retryCount);
        } catch (IOException e) {
            NetdiskLog.warn(TAG, "", e);
            if (!retryUserConf(bduss, userId, albumId, resolver ,retryCount)) {
                throw e;
            }
            result = true;
        } catch (RemoteException e) {
            // Unlike the lock methods, no RemoteException error code is exempt from retry here.
            NetdiskLog.warn(TAG, "", e);
            if (!retryUserConf(bduss, userId, albumId, resolver, retryCount)) {
                throw e;
            }
            result = true;
        }
        return result;
    }

    /**
     * Raises the count and re-enters getUserConfWithRetry while it is below 2. At 2 it returns
     * false, which the IOException and RemoteException branches turn into a rethrow.
     */
    private boolean retryUserConf(String bduss, String userId, String albumId,
            ContentResolver resolver, int retryCount) throws IOException, RemoteException {
        if (retryCount < 2) {
            retryCount++;
            NetdiskLog.verbose(TAG, "retryCount:" + retryCount);
            return getUserConfWithRetry(bduss, userId, albumId, resolver, retryCount);
        }
        return false;
    }

    /**
     * 获取限制性备份列表
     */
    protected LinkedList<String> getLimitBackupTasks(final Context context, String bduss, String uid, int retryCount) {
        // retryCount is passed through unchanged; this method adds no retry of its own.
        NetdiskLog.info(TAG, "service getLimitBackupTasks");
        FileSystemProviderHelper helper = new FileSystemProviderHelper(bduss);
        return helper.getLimitBackupTasks(context, uid, bduss, retryCount);
    }

    /**
     * 通知后台基础的用户备份配置
     */
    protected boolean setUserConf2(final UserConfBean userConf, String bduss, int retryCount)
            throws IOException, RemoteException {
        boolean result = false;
        // Returns false without contacting the server when bduss is not the current account's or
        // userConf is null. A null bduss throws NullPointerException here.
        if (!bduss.equals(AccountUtils.getInstance().getBduss()) || userConf == null) {
            NetdiskLog.info(TAG, "action cancel userconf is:"+ userConf);
            return result;
        }
        // Each serverMap entry is sent in its own setUserConf call, in the map's iteration order.
        // An empty map sends nothing and returns false.
        Set<Map.Entry<String, String>> set = userConf.serverMap.entrySet();
        Iterator<Map.Entry<String, String>> iter = set.iterator();
        while (iter.hasNext()) {
            NetdiskLog.info(TAG, "setUserConf");
            Map.Entry<String, String> entry = iter.next();

            try {
                AlbumBackupApi album = new AlbumBackupApi(bduss);
                result = album.setUserConf(entry.getKey(), entry.getValue());
                // A failed entry restarts the whole method with the count raised, so entries
                // already sent are sent again. With three entries where the second fails once, the
                // calls go 1, 2, then 1, 2, 3. Once the count reaches 2, a failed entry no longer
                // stops the loop, and its result is replaced by the next entry's.
                if (!result && retryCount < 2) {
                    retryCount++;
                    NetdiskLog.verbose(TAG, "setUserconf retryCount:" + retryCount);
                    return setUserConf2(userConf, bduss, retryCount);
                }
            } catch (KeyManagementException e) {
                NetdiskLog.warn(TAG, "", e);
                // An exception also restarts from the first entry. For these error types the
                // restart's result is returned directly, which is false once the limit is reached.
                return retrySetUserConf(userConf, bduss, retryCount);
            } catch (UnrecoverableKeyException e) {
                NetdiskLog.warn(TAG, "", e);
                return retrySetUserConf(userConf, bduss, retryCount);
            } catch (UnsupportedOperationException e) {
                NetdiskLog.warn(TAG, "", e);
                return retrySetUserConf(userConf, bduss, retryCount);
            } catch (NoSuchAlgorithmException e) {
                NetdiskLog.warn(TAG, "", e);
                return retrySetUserConf(userConf, bduss, retryCount);
            } catch (KeyStoreException e) {
                NetdiskLog.warn(TAG, "", e);
                return retrySetUserConf(userConf, bduss, retryCount);
            } catch (ParseException e) {
                NetdiskLog.warn(TAG, "", e);
                return retrySetUserConf(userConf, bduss, retryCount);
            } catch (JSONException e) {
                NetdiskLog.warn(TAG, "", e);
                return retrySetUserConf(userConf, bduss, retryCount);
            } catch (IOException e) {
                NetdiskLog.warn(TAG, "", e);
                // Rethrown only when the restart gives false; a successful restart returns true.
                if (!retrySetUserConf(userConf, bduss, retryCount)) {
                    throw e;
                }
                return true;
            } catch (RemoteException e) {
                NetdiskLog.warn(TAG, "", e);
                if (!retrySetUserConf(userConf, bduss, retryCount)) {
                    throw e;
                }
                return true;
            }
        }
        
        return result;
    }

    /**
     * Same limit of 2 as retryUserConf; each retry starts setUserConf2 over from the first entry.
     */
    private boolean retrySetUserConf(UserConfBean userConf, String bduss,
            int retryCount) throws IOException, RemoteException {
        if(retryCount < 2){
            retryCount++;
            NetdiskLog.verbose(TAG, "setUserconf retryCount:" + retryCount);
            return setUserConf2(userConf, bduss, retryCount);
        }
        return false;
    }

}
