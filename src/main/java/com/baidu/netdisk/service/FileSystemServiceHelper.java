/*
 * Turns file-system requests into Intents for FileSystemService and carries out the remote calls
 * that work needs. Most static starters check connectivity through one shared, lazily created
 * ConnectivityChecker and read the signed-in account's bduss. They then start FileSystemService
 * with an action string, the caller's ResultReceiver and per-action extras. When the device is
 * offline, the receiver instead gets result code 2 with a network-error flag. Most instance
 * methods build a FileSystemApi for a given bduss, make one remote call, sometimes apply the
 * returned ContentProviderOperations through appContext's resolver, and turn caught failures into
 * a log entry plus a null, false or -1 result. Static Bundle readers pull typed results back out
 * of the service's reply by key.
 */
package com.baidu.netdisk.service;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.FileSystemApi;
import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.AccountThirdInfo;
import com.baidu.netdisk.io.model.filesystem.AddRestTaskResponse;
import com.baidu.netdisk.io.model.filesystem.CancelRestTaskResponse;
import com.baidu.netdisk.io.model.filesystem.CategoryInfo;
import com.baidu.netdisk.io.model.filesystem.File;
import com.baidu.netdisk.io.model.filesystem.GetMetaResponse;
import com.baidu.netdisk.io.model.filesystem.InfoResponse;
import com.baidu.netdisk.io.model.filesystem.ListRestTaskResponse;
import com.baidu.netdisk.io.model.filesystem.LocateUploadResponse;
import com.baidu.netdisk.io.model.filesystem.LogConfig;
import com.baidu.netdisk.io.model.filesystem.QueryRestTaskListResponse;
import com.baidu.netdisk.io.model.filesystem.QueryRestTaskProgressResponse;
import com.baidu.netdisk.io.model.filesystem.Quota;
import com.baidu.netdisk.io.model.filesystem.ResourceInfo;
import com.baidu.netdisk.io.model.filesystem.RestTaskInfo;
import com.baidu.netdisk.io.model.filesystem.RestTaskProgressInfo;
import com.baidu.netdisk.io.model.filesystem.ShortUrlInfoResponse;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.model.resources.OfflineResource;
import com.baidu.netdisk.provider.CloudUris;
import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.provider.resources.ResourcesProviderHelper;
import com.baidu.netdisk.util.CollectionUtils;
import com.baidu.netdisk.util.ConnectivityChecker;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.config.ConfigStore2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class FileSystemServiceHelper {
    private static final String TAG = "FileSystemServiceHelper";

    /**
     * Used only by instance methods that reach the ContentResolver, such as the directory, diff,
     * search and app-list writers; the static starters take their Context as a parameter instead.
     */
    private Context appContext;

    /**
     * Leaves appContext null, so an instance built this way can only use methods that never touch
     * the resolver; the resolver-based ones would throw NullPointerException on appContext.
     */
    public FileSystemServiceHelper() {}

    /**
     * The context given here supplies the ContentResolver for every batch write and diff done by
     * this instance.
     */
    public FileSystemServiceHelper(Context context) {
        appContext = context;
    }

    /**
     * Created on the first network check from that caller's context and then reused by every later
     * check, whichever context they pass.
     */
    private static ConnectivityChecker networkUtil;

    /**
     * Returns true when a network is available. When it is not, it sends result code 2 to a
     * non-null receiver, with a bundle holding the ERROR_NETWORK flag, and returns false. A null
     * receiver still gets false back, only without any message.
     */
    private static boolean checkNetworkAndNotify(Context context, ResultReceiver receiver) {
        if (networkUtil == null) {
            networkUtil = new ConnectivityChecker(context);
        }
        // 如果无网络，则提示错误码
        if (!networkUtil.isNetworkAvailable()) {
            // Callers such as checkLogConfig pass a null receiver, so the offline case must not
            // dereference it.
            if (receiver != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("com.baidu.netdisk.ERROR_NETWORK", true);
                receiver.send(2, bundle);
            }
            return false;
        }
        return true;
    }

    /**
     * Tests only for the key's presence, so the stored boolean's value does not matter; a null
     * bundle throws NullPointerException here.
     */
    public static boolean hasNetworkError(Bundle extra) {
        return extra.containsKey("com.baidu.netdisk.ERROR_NETWORK");
    }

    /**
     * Like almost every starter below, the network check runs first and the empty-bduss return
     * comes after it. An offline device therefore always notifies the receiver, while an online
     * device with no bduss returns silently and the receiver hears nothing.
     */
    public static void startDiff(Context context, ResultReceiver receiver) {
        if (checkNetworkAndNotify(context, receiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            // An empty or null bduss stops the request before any Intent is built, so
            // FileSystemService never sees a request without an account token.
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_DIFF")
            .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss));
        }
    }

    /**
     * Records the statistics counts only after both checks pass, then hands the paths and the
     * optional directory to the ACTION_DELETE request. A null directory is passed through
     * unchanged, which is how deleteFilesAtRoot issues its request.
     */
    public static void deleteFiles(Context context, ResultReceiver receiver,
            ArrayList<String> filePath, String directory) {
        if (checkNetworkAndNotify(context, receiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            // A null path list skips the file-count statistic, but the delete_times count below is
            // still added once per call.
            if (filePath != null) {
                NetdiskStatisticsLog.addCountValue("delete_files", filePath.size());
            }
            NetdiskStatisticsLog.addCount("delete_times");

            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_DELETE")
            .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
            .putExtra("com.baidu.netdisk.EXTRA_DIRECTORY", directory)
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss)
            .putStringArrayListExtra("com.baidu.netdisk.EXTRA_PATH", filePath));
        }
    }

    /**
     * Same as deleteFiles with a null directory extra.
     */
    public static void deleteFilesAtRoot(Context context, ResultReceiver receiver,
            ArrayList<String> filePath) {
        deleteFiles(context, receiver, filePath, null);
    }

    /**
     * Both branches send the same extras and differ only in the action string, auto or manual, so
     * the service can tell which kind of check triggered the request.
     */
    public static void checkUpgrade(Context context, ResultReceiver receiver, boolean isAutoUpgrade) {
        if (checkNetworkAndNotify(context, receiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            if (isAutoUpgrade) {
                context.startService(new Intent(context, FileSystemService.class)
                .setAction("com.baidu.netdisk.AUTO_ACTION_CHECK_UPGRADE")
                .putExtra("com.baidu.netdisk.extra.BDUSS", bduss)
                .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver));
            } else {
                context.startService(new Intent(context,
                        FileSystemService.class)
                        .setAction("com.baidu.netdisk.ACTION_CHECK_UPGRADE")
                        .putExtra("com.baidu.netdisk.extra.BDUSS", bduss)
                        .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver));
            }
        }
    }

    /**
     * Passes a null receiver to the network check, so an offline device just skips the request
     * with no notification and nothing is sent back.
     */
    public static void checkLogConfig(Context context) {
        if (checkNetworkAndNotify(context, null)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
                    .setAction("com.baidu.netdisk.ACTION_CHECK_LOG_CONFIG")
                    .putExtra("com.baidu.netdisk.extra.BDUSS", bduss));
        }
    }

    /**
     * Sends share type 0 with only the path list; no receiver list or password extra is added, so
     * the service finds those keys absent.
     */
    public static void shareFiles(Context context, ResultReceiver receiver,
            ArrayList<String> sourcePathList) {
        if (checkNetworkAndNotify(context, receiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_SHARE")
            .putExtra("com.baidu.netdisk.EXTRA_SHARE", 0)
            .putStringArrayListExtra("com.baidu.netdisk.EXTRA_PATH", sourcePathList)
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss)
            .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver));
        }
    }

    /**
     * Sends share type 3 together with the receiver list and the password; otherwise it builds the
     * same ACTION_SHARE request as shareFiles.
     */
    public static void shareFilesWithPassword(Context context, ResultReceiver receiver, ArrayList<String> sourcePathList,
            ArrayList<String> shareWithList, String password) {
        if (checkNetworkAndNotify(context, receiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
                    .setAction("com.baidu.netdisk.ACTION_SHARE")
                    .putExtra("com.baidu.netdisk.EXTRA_SHARE", 3)
                    .putStringArrayListExtra("com.baidu.netdisk.EXTRA_PATH", sourcePathList)
                    .putStringArrayListExtra("com.baidu.netdisk.EXTRA_SHARE_RECEIVERS", shareWithList)
                    .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
                    .putExtra("com.baidu.netdisk.EXTRA_PASSWORD", password)
                    .putExtra("com.baidu.netdisk.extra.BDUSS", bduss));
        }
    }

    /**
     * Identical to shareFilesWithPassword except that the share type extra is 2 instead of 3.
     */
    public static void shareFilesWithPasswordAlt(Context context, ResultReceiver receiver,
            ArrayList<String> sourcePathList, ArrayList<String> shareWithList, String password) {
        if (checkNetworkAndNotify(context, receiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
                    .setAction("com.baidu.netdisk.ACTION_SHARE")
                    .putExtra("com.baidu.netdisk.EXTRA_SHARE", 2)
                    .putStringArrayListExtra("com.baidu.netdisk.EXTRA_PATH", sourcePathList)
                    .putStringArrayListExtra("com.baidu.netdisk.EXTRA_SHARE_RECEIVERS", shareWithList)
                    .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
                    .putExtra("com.baidu.netdisk.EXTRA_PASSWORD", password)
                    .putExtra("com.baidu.netdisk.extra.BDUSS", bduss));
        }
    }

    /**
     * Sends an ACTION_GET_QUOTA request carrying only the receiver and bduss, with no further
     * arguments.
     */
    public static void getQuota2(Context context, ResultReceiver receiver) {
        if (checkNetworkAndNotify(context, receiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_GET_QUOTA")
            .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss));

        }
    }

    /**
     * Sends an ACTION_GET_ACCOUNT_THIRD_INFO request with the receiver and the current bduss and
     * no other extras.
     */
    public static void getAccountThirdInfo2(Context context, ResultReceiver receiver) {
        if (checkNetworkAndNotify(context, receiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_GET_ACCOUNT_THIRD_INFO")
            .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss));
        }
    }

    /**
     * Returns the api's object, or null when one of the caught security or JSON exceptions ended
     * the call; each such failure is only logged.
     */
    AccountThirdInfo fetchAccountThirdInfo(String bduss) {
        AccountThirdInfo data = null;
        try {
            FileSystemApi api = new FileSystemApi(bduss);
            data = api.getAccountThirdInfo();
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, "", e);
        }
        return data;
    }

    /**
     * Same shape as getQuota2 but with the ACTION_GET_FREE_QUOTA action.
     */
    public static void getFreeQuota(Context context, ResultReceiver receiver) {
        if (checkNetworkAndNotify(context, receiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_GET_FREE_QUOTA")
            .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss));

        }
    }

    /**
     * Uses the bduss handed in by the caller rather than reading the account's, and does not check
     * it for emptiness.
     */
    public static void sendAppActivate3(Context context, ResultReceiver receiver, String bduss) {
        NetdiskLog.debug(TAG, "sendAppActivate()isActivited::" + NetDiskUtils.isActivated());
        // The activation flag is tested first, so once NetDiskUtils reports the app activated, no
        // network check runs and the receiver gets nothing, not even an offline notice.
        if (!NetDiskUtils.isActivated() && checkNetworkAndNotify(context, receiver)) {
            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_SEND_APP_ACTIVATE")
            .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss));
            NetdiskLog.debug(TAG, "isActivited::sendAppActivate::startService");
        }
    }

    /**
     * Requires a logged-in account before the network check, so a logged-out caller gets no
     * message at all. The uk argument travels under the ACTIVE_ACTION_TYPE extra key.
     */
    public static void sendActive2(Context context, ResultReceiver receiver, String uk) {
        NetdiskLog.debug(TAG, "sendActive::start");
        if (AccountUtils.getInstance().isLogin() && checkNetworkAndNotify(context, receiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            NetdiskLog.debug(TAG, "sendActive::startACTION_SEND_ACTIVE");
            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_SEND_ACTIVE")
            .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
            .putExtra("com.baidu.netdisk.extra.ACTIVE_ACTION_TYPE", uk)
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss));
        }
    }

    /**
     * Same login, network and bduss gates as sendActive2, plus the channel id and bind uid extras;
     * uk again goes under the ACTIVE_ACTION_TYPE key.
     */
    public static void sendActivePushChannel(Context context, ResultReceiver receiver, String uk,String channelId, String bindUid) {
        NetdiskLog.debug(TAG, "sendActivePushChannelId:" + channelId);
        if (AccountUtils.getInstance().isLogin()
                && checkNetworkAndNotify(context, receiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss))
                return;
            NetdiskLog.debug(TAG, "sendActiveLogout::sendActiveLogout");
            context.startService(new Intent(context, FileSystemService.class)
                    .setAction("com.baidu.netdisk.ACTION_SEND_ACTIVE_PUSH")
                    .putExtra("com.baidu.netdisk.extra.EXTRA_ACTIVE_CHANNEL_ID", channelId)
                    .putExtra("com.baidu.netdisk.extra.EXTRA_ACTIVE_BIND_UID", bindUid)
                    .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
                    .putExtra("com.baidu.netdisk.extra.ACTIVE_ACTION_TYPE", uk)
                    .putExtra("com.baidu.netdisk.extra.BDUSS", bduss));
        }
    }

    /**
     * The extras map as follows: path goes under EXTRA_PATH, dest under EXTRA_FILE_NAME, dir under
     * EXTRA_DEST and directory under EXTRA_DIRECTORY. Anyone reading these on the service side
     * must use those keys, not the parameter names.
     */
    public static void moveFiles(Context context, ResultReceiver receiver,
            ArrayList<String> path, ArrayList<String> dest, String dir, String directory) {
        if (checkNetworkAndNotify(context, receiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_MOVE")
            .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
            .putExtra("com.baidu.netdisk.EXTRA_DIRECTORY", directory)
            .putExtra("com.baidu.netdisk.EXTRA_DEST", dir)
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss)
            .putStringArrayListExtra("com.baidu.netdisk.EXTRA_PATH", path)
            .putStringArrayListExtra("com.baidu.netdisk.EXTRA_FILE_NAME", dest));

        }
    }

    /**
     * Sends a single path and the new name as plain strings, unlike the list-based delete and move
     * requests.
     */
    public static void renameFile(Context context, ResultReceiver receiver,
            String path, String name, String directory) {
        if (checkNetworkAndNotify(context, receiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_RENAME")
            .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
            .putExtra("com.baidu.netdisk.EXTRA_DIRECTORY", directory)
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss)
            .putExtra("com.baidu.netdisk.EXTRA_PATH", path)
            .putExtra("com.baidu.netdisk.EXTRA_FILE_NAME", name));
        }
    }

    /**
     * The int id is passed as-is under EXTRA_ID; no range check is made here.
     */
    public static void getStrengthenAppDetail(Context context, ResultReceiver receiver, int id) {
        if (checkNetworkAndNotify(context, receiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_GET_STRENGTHEN_APP_DETAIL")
            .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
            .putExtra("com.baidu.netdisk.EXTRA_ID", id)
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss));
        }
    }

    /**
     * Returns nothing, so every caught failure is visible only in the log; the caller cannot tell
     * whether the remote call succeeded.
     */
    void sendActiveRemote(String bduss, String deviceId, String activeType, String uk) {
        try {
            FileSystemApi api = new FileSystemApi(bduss);
            api.sendActive(deviceId, activeType, uk);
        } catch (ClientProtocolException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (IOException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (RemoteException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, "", e);
        }
    }

    /**
     * The search key travels under the EXTRA_FILE_NAME key.
     */
    public static void searchFiles(Context context, ResultReceiver receiver,
            String key) {
        if (checkNetworkAndNotify(context, receiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
                    .setAction("com.baidu.netdisk.ACTION_SEARCH")
                    .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
                    .putExtra("com.baidu.netdisk.EXTRA_FILE_NAME", key)
                    .putExtra("com.baidu.netdisk.extra.BDUSS", bduss));
        }
    }

    /**
     * The forseRefresh flag is stored under the EXTRA_IS_NOT_FORCE_REFRESH key exactly as passed,
     * and the path under EXTRA_FILE_NAME.
     */
    public static void getDirectoryFileList2(Context context, ResultReceiver receiver,
            String path, boolean forseRefresh) {
        if (checkNetworkAndNotify(context, receiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_GET_DIRECTORY_FILE_LIST")
            .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
            .putExtra("com.baidu.netdisk.EXTRA_IS_NOT_FORCE_REFRESH", forseRefresh)
            .putExtra("com.baidu.netdisk.EXTRA_FILE_NAME", path)
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss));
        }
    }

    /**
     * Calling equals on the constant means a null action returns false instead of throwing.
     */
    public static boolean isDeleteAction(String action) {
        return "com.baidu.netdisk.ACTION_DELETE".equals(action);
    }

    /**
     * Null-tolerant for the same reason as isDeleteAction.
     */
    public static boolean isGetDirectoryFileListAction(String action) {
        return "com.baidu.netdisk.ACTION_GET_DIRECTORY_FILE_LIST"
            .equals(action);
    }

    /**
     * The category int is forwarded unchecked under EXTRA_CATEGORY.
     */
    public static void getCategoryFileList2(
            Context context, ResultReceiver receiver, int category) {
        if (checkNetworkAndNotify(context, receiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_GET_CATEGORY_FILE_LIST")
            .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
            .putExtra("com.baidu.netdisk.EXTRA_CATEGORY", category)
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss));
        }
    }

    /**
     * The dir parameter goes under EXTRA_PATH and the path parameter under EXTRA_DIRECTORY, the
     * reverse of what the names suggest, so keep this mapping when editing either side.
     */
    public static void createDirectory2(Context context, ResultReceiver receiver, String dir,
            boolean isNoRename, String path) {
        if (checkNetworkAndNotify(context, receiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_CREATE_DIRECTORY")
            .putExtra("com.baidu.netdisk.EXTRA_DIRECTORY", path)
            .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
            .putExtra("com.baidu.netdisk.EXTRA_PATH", dir)
            .putExtra("com.baidu.netdisk.EXTRA_IS_NORE_NAME", isNoRename)
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss));
        }
    }

    /**
     * The checkExists argument is stored under EXTRA_IS_INSERT_DB. On the instance side,
     * createDirCheckExistsAndGetPath's insert flag decides whether the result is written to the
     * database.
     */
    public static void createDirCheckExists2(Context context, ResultReceiver receiver,
            String path, boolean isNoRename, boolean checkExists) {
        if (checkNetworkAndNotify(context, receiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
                    .setAction("com.baidu.netdisk.ACTION_CREATE_DIR_CHECK_EXISTS")
                    .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
                    .putExtra("com.baidu.netdisk.EXTRA_PATH", path)
                    .putExtra("com.baidu.netdisk.EXTRA_IS_INSERT_DB", checkExists)
                    .putExtra("com.baidu.netdisk.EXTRA_IS_NORE_NAME", isNoRename)
                    .putExtra("com.baidu.netdisk.extra.BDUSS", bduss));
        }
    }

    /**
     * Wraps the single video path in a one-element list so the request carries the same EXTRA_PATH
     * list shape as getFileMeta2. A null video gives a list holding one null element.
     */
    public static void getVideoFileMeta2(Context context, ResultReceiver receiver,
            String video) {
        ArrayList<String> list = new ArrayList<String>(1);
        list.add(video);
        String bduss = AccountUtils.getInstance().getBduss();
        // Here bduss is read before the checks and validated by checkNetworkAndBduss, which
        // returns false silently when online but without a bduss.
        if (checkNetworkAndBduss(context, receiver, bduss)) {
            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_GET_VIDEO_FILEMETA")
            .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
            .putStringArrayListExtra("com.baidu.netdisk.EXTRA_PATH", list)
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss));

        }
    }

    /**
     * Forwards the caller's path list unchanged; an empty or null list is not rejected here.
     */
    public static void getFileMeta2(Context context, ResultReceiver receiver,
            ArrayList<String> list) {
        if (checkNetworkAndNotify(context, receiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
                    .setAction("com.baidu.netdisk.ACTION_GET_FILEMETA")
                    .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
                    .putStringArrayListExtra("com.baidu.netdisk.EXTRA_PATH", list)
                    .putExtra("com.baidu.netdisk.extra.BDUSS", bduss));
        }
    }

    /**
     * Only builds the Intent and returns it; the caller decides how to start it. Neither the
     * network nor bduss is checked, so an empty bduss can be embedded.
     */
    public static Intent retryInstallVideoPlugin(Context context,
            Uri packageUri, boolean isFromTransfer) {
        String bduss = AccountUtils.getInstance().getBduss();
        Intent intent = new Intent(context, FileSystemService.class)
                .setAction("com.baidu.netdisk.ACTION_RETRY_INSTALL_VIDEO_PLUGIN")
                .putExtra("com.baidu.netdisk.extra.BDUSS", bduss)
                .setData(packageUri)
                .putExtra("video_player_from_transfer_list",
                        isFromTransfer);
        return intent;
    }

    /**
     * Each path in list is sent together with the destination, uk and share id to
     * ACTION_FILE_TRANSFER.
     */
    public static void transferFile2(
            Context context, ResultReceiver receiver,
            ArrayList<String> list, String dest, String uk, String shareId) {
        if (checkNetworkAndNotify(context, receiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_FILE_TRANSFER")
            .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
            .putExtra("com.baidu.netdisk.EXTRA_UK", uk)
            .putExtra("com.baidu.netdisk.EXTRA_SHARE_ID", shareId)
            .putExtra("com.baidu.netdisk.EXTRA_DEST", dest)
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss)
            .putStringArrayListExtra("com.baidu.netdisk.EXTRA_PATH", list));
        }
    }

    /**
     * Sends one directory string under EXTRA_PATH, alongside the uk and share id extras.
     */
    public static void getShareFileMeta2(
            Context context, ResultReceiver receiver,
            String dir, String uk, String sid) {
        if (checkNetworkAndNotify(context, receiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_SHARE_FILE_META")
            .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
            .putExtra("com.baidu.netdisk.EXTRA_UK", uk)
            .putExtra("com.baidu.netdisk.EXTRA_SHARE_ID", sid)
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss)
            .putExtra("com.baidu.netdisk.EXTRA_PATH", dir));
        }
    }

    /**
     * The whole RestTaskInfo object rides in the Intent as an extra, so it must stay a type that
     * Intent.putExtra accepts.
     */
    public static void addRestTask2(
            Context context, ResultReceiver resultReceiver, RestTaskInfo restTaskInfo) {
        if (checkNetworkAndNotify(context, resultReceiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
                    .setAction("com.baidu.netdisk.ACTION_ADD_REST_TASK")
                    .putExtra("com.baidu.netdisk.EXTRA_REST_TASK_INFO", restTaskInfo)
                    .putExtra("com.baidu.netdisk.extra.BDUSS", bduss)
                    .putExtra("com.baidu.netdisk.extra.RECEIVER", resultReceiver));
        }
    }

    /**
     * Sends the id list as a string-array-list extra; the reply can be read back with
     * getQueryRestTaskListResponse.
     */
    public static void queryRestTasks(
            Context context, ResultReceiver resultReceiver, ArrayList<String> ids) {
        if (checkNetworkAndNotify(context, resultReceiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
                    .setAction("com.baidu.netdisk.ACTION_QUERY_REST_TASKS")
                    .putStringArrayListExtra("com.baidu.netdisk.EXTRA_REST_TASK_IDS", ids)
                    .putExtra("com.baidu.netdisk.extra.BDUSS", bduss)
                    .putExtra("com.baidu.netdisk.extra.RECEIVER", resultReceiver));
        }
    }

    /**
     * Uses the same ids extra as queryRestTasks but the ACTION_QUERY_REST_TASKS_PROGRESS action.
     */
    public static void queryRestTasksProgress(
            Context context, ResultReceiver resultReceiver, ArrayList<String> ids) {
        if (checkNetworkAndNotify(context, resultReceiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
                    .setAction("com.baidu.netdisk.ACTION_QUERY_REST_TASKS_PROGRESS")
                    .putStringArrayListExtra("com.baidu.netdisk.EXTRA_REST_TASK_IDS", ids)
                    .putExtra("com.baidu.netdisk.extra.BDUSS", bduss)
                    .putExtra("com.baidu.netdisk.extra.RECEIVER", resultReceiver));
        }
    }

    /**
     * Cancels one task, sending a single id string rather than a list.
     */
    public static void cancelRestTask2(
            Context context, ResultReceiver resultReceiver, String id) {
        if (checkNetworkAndNotify(context, resultReceiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
                    .setAction("com.baidu.netdisk.ACTION_CANCEL_REST_TASK")
                    .putExtra("com.baidu.netdisk.EXTRA_REST_TASK_ID", id)
                    .putExtra("com.baidu.netdisk.extra.BDUSS", bduss)
                    .putExtra("com.baidu.netdisk.extra.RECEIVER", resultReceiver));
        }
    }

    /**
     * The result list comes back under EXTRA_GET_SHARE_FILE_LIST_BY_ROOT and is read with
     * getShareFileList.
     */
    public static void getShareListByRoot(
            Context context, ResultReceiver resultReceiver, String uk, String sid) {
        if (checkNetworkAndNotify(context, resultReceiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_GET_SHARE_LIST_BY_ROOT")
            .putExtra("com.baidu.netdisk.EXTRA_UK", uk)
            .putExtra("com.baidu.netdisk.EXTRA_SHARE_ID", sid)
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss)
            .putExtra("com.baidu.netdisk.extra.RECEIVER", resultReceiver));
        }
    }

    /**
     * Returns null when the api gives no operations, when the batch yields no results, or when a
     * caught exception occurs. When insert is false it returns dir itself without touching the
     * database. Otherwise it returns the file path derived from the first result's uri.
     */
    String createDirCheckExistsAndGetPath(String dir, boolean isNoRename, String bduss, boolean insert) {
        // Integer division truncates milliseconds to whole seconds; for example 5999 ms becomes 5.
        // The same value is passed twice as both timestamps of the new directory.
        long utc_time_s = System.currentTimeMillis() / 1000;
        List<String> blockList = Collections.emptyList();
        String path = null;
        FileSystemApi api;
        try {
            api = new FileSystemApi(bduss);
            ArrayList<ContentProviderOperation> list = api.createDirCheckExists(dir, utc_time_s,
                    utc_time_s, blockList, isNoRename);
            // A null operation list is treated as failure and returned before the insert flag is
            // even consulted.
            if (list == null) {
                return null;
            }
            // 如果不需要插入数据库，则直接返回目录地址
            if (!insert) {
                return dir;
            }
            // Needs appContext, so this instance must have been built with a Context.
            ContentProviderResult[] results = appContext.getContentResolver()
                    .applyBatch(FileSystemContract.CONTENT_AUTHORITY, list);
            // An empty result array means nothing was written, so no uri is available to derive
            // the path from.
            if (results.length == 0) {
                return null;
            }
            NetdiskLog.debug(TAG, "createDirectory result " + results[0].uri);
            // Only the first result's uri is used; any further operations in the batch do not
            // affect the returned path.
            path = CloudUris.getFilePath(results[0].uri);
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (ClientProtocolException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (android.os.RemoteException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (OperationApplicationException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } 
        return path;
    }

    /**
     * Returns 1 when the diff is complete, 0 when the server reports more pages, and -1 when the
     * bduss no longer matches the signed-in account or a caught exception occurs. bduss must be
     * non-null because equals is called on it.
     */
    int diffAndStoreCursor(String cursor, String bduss) {
        FileSystemApi api;
        int value = -1;
        // Drops the work if the account changed after the request was queued, so one account's
        // diff is never stored under another.
        if (!bduss.equals(AccountUtils.getInstance().getBduss())) {
            NetdiskLog.debug(TAG, "action cancel");
            return value;
        }
        try {
            api = new FileSystemApi(bduss);
            Pair<String, Boolean> pair = api.diff(
                    appContext.getContentResolver(), cursor);
            // The new cursor is put on every successful page, so a caller that sees 0 can call
            // again with the stored cursor and continue where this page ended.
            ConfigStore2.putString("diff_cursor", pair.first);
            NetdiskLog.debug(TAG, "cursor,hasMore:" + pair.first + "," + pair.second);
            // pair.second is the more-data flag: false means this was the last page. For example,
            // a third page returning false sets diff_result, commits, and yields 1.
            if (!pair.second) {
                ConfigStore2.putBoolean("diff_result", true);
                ConfigStore2.commit();
                value = 1;
            } else {
                // No commit runs in this branch; commit is called only on the final page.
                value = 0;
            }
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, "", e);
            value = -1;
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, "", e);
            value = -1;
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, "", e);
            value = -1;
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, "", e);
            value = -1;
        } catch (ClientProtocolException e) {
            NetdiskLog.error(TAG, "", e);
            value = -1;
        } catch (JSONException e) {
            NetdiskLog.error(TAG, "", e);
            value = -1;
        }
        return value;
    }

    /**
     * Returns what api.delete returned, or null when a caught exception ended the call. Network
     * failures (IOException) and server errors (RemoteException) go to the caller, which clears
     * its deleting marks before passing them on.
     */
    List<String> deleteFilesRemote(List<String> filePathList, String bduss)
            throws IOException, RemoteException {
        FileSystemApi api;
        // Stays null if one of the caught exceptions fires before api.delete returns.
        List<String> failFiles = null;
        try {
            api = new FileSystemApi(bduss);
            failFiles = api.delete(filePathList);
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (ClientProtocolException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, "", e);
        }
        return failFiles;
    }

    /**
     * Returns false for a null response, and true when the response yields no resources, since
     * nothing needs updating. Otherwise returns the helper's result. Uses the signed-in
     * account's bduss, not one passed by the caller.
     */
    public boolean saveRestTaskProgressResources(QueryRestTaskProgressResponse response, Context context) {
        if (response == null) {
            return false;
        }
        ArrayList<OfflineResource> resources = OfflineResource
                .fromQueryRestTaskProgress(response);
        if (CollectionUtils.isEmpty(resources)) {
            return true;
        }
        return new ResourcesProviderHelper(
                AccountUtils.getInstance().getBduss())
                .updateOfflineResourcesByTaskId(context, resources);
    }

    /**
     * Returns the log configuration, or null when a caught exception ends the call.
     */
    LogConfig getLogConfig2(String bduss) {
        LogConfig data = null;
        try {
            FileSystemApi api = new FileSystemApi(bduss);
            data = api.getLogConfig();
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (ClientProtocolException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, "", e);
        }
        return data;
    }

    /**
     * Unlike saveRestTaskProgressResources, an empty or null list returns false here rather than
     * true. Each item is converted with a null first argument and written through the helper built
     * from the passed bduss.
     */
    boolean saveRestTaskProgressList(List<RestTaskProgressInfo> restTaskInfoList,
            String bduss, Context context) {
        if (CollectionUtils.isEmpty(restTaskInfoList)) {
            return false;
        }
        int length = restTaskInfoList.size();
        ArrayList<OfflineResource> resources = new ArrayList<OfflineResource>(
                restTaskInfoList.size());
        for (int i = 0; i < length; i++) {
            NetdiskLog.debug(TAG, "FSID=" + restTaskInfoList.get(i).fsid);
            // Each progress info becomes one OfflineResource, so the list sent to the helper has
            // exactly length items, in the same order.
            resources.add(OfflineResource.fromRestTaskProgress(
                    null, restTaskInfoList.get(i)));
        }
        // The result is whatever the helper reports for the update keyed by server URL.
        return new ResourcesProviderHelper(bduss).updateOfflineResourcesByServerUrl(
                context, resources);
    }

    /**
     * Returns the api's pair unchanged, or null when one of the caught exceptions, including an
     * encoding failure, ends the call.
     */
    Pair<String, Boolean> shareRemote(List<String> filePathList, int shareType,
            List<String> sharePasswordList, String password, String bduss) {
        Pair<String, Boolean> pair = null;
        FileSystemApi api;
        try {
            api = new FileSystemApi(bduss);
            pair = api.share(filePathList, shareType, sharePasswordList, password);
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (ClientProtocolException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (UnsupportedEncodingException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, "", e);
        }
        return pair;
    }

    /**
     * A null api reply is replaced by an empty response, so a null return from this method means
     * only that a caught exception occurred.
     */
    AddRestTaskResponse addRestTaskRemote(String bduss, RestTaskInfo restTaskInfo) {
        AddRestTaskResponse response = null;
        FileSystemApi api;
        try {
            api = new FileSystemApi(bduss);
            response = api.addRestTask(restTaskInfo);
            if (response == null) {
                response = new AddRestTaskResponse();
            }
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        }
        return response;
    }

    /**
     * Returns true only when the api supplied an operation and the one-item batch applied without
     * a caught exception; a null operation returns false with nothing written.
     */
    boolean saveResourceAppDetail(int id, int platform, String bduss) {
        boolean succ = false;
        FileSystemApi api;
        try {
            api = new FileSystemApi(bduss);
            ContentProviderOperation option = api
                    .getResourceAppDetail(id, platform);
            if (option != null) {
                ArrayList<ContentProviderOperation> opts = new ArrayList<ContentProviderOperation>(1);
                opts.add(option);
                appContext.getContentResolver().applyBatch(FileSystemContract.CONTENT_AUTHORITY,
                        opts);
                succ = true;
            }
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (android.os.RemoteException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (OperationApplicationException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        }
        return succ;
    }

    /**
     * Uses the same null-means-exception rule as addRestTaskRemote: a null api reply becomes an
     * empty response.
     */
    QueryRestTaskListResponse queryRestTaskListRemote(
             String bduss, List<String> restTaskIds) {
        QueryRestTaskListResponse response = null;
        FileSystemApi api;
        try {
            api = new FileSystemApi(bduss);
            response = api.queryTaskRestList(restTaskIds);
            if (response == null) {
                response = new QueryRestTaskListResponse();
            }
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        }
        return response;
    }

    /**
     * Follows the same rule: a null return comes only from a caught exception, since a null reply
     * is replaced by an empty response.
     */
    QueryRestTaskProgressResponse queryRestTaskProgressRemote(String bduss, List<String> taskIds) {
        QueryRestTaskProgressResponse response = null;
        FileSystemApi api;
        try {
            api = new FileSystemApi(bduss);
            response = api.queryTaskRestProgress(taskIds);
            if (response == null) {
                response = new QueryRestTaskProgressResponse();
            }
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        }
        return response;
    }

    /**
     * Follows the same rule: a caught exception gives null, and a null reply gives an empty
     * CancelRestTaskResponse.
     */
    CancelRestTaskResponse cancelRestTaskRemote(String bduss, String restTaskId) {
        CancelRestTaskResponse response = null;
        FileSystemApi api;
        try {
            api = new FileSystemApi(bduss);
            response = api.cancelRestTask(restTaskId);
            if (response == null) {
                response = new CancelRestTaskResponse();
            }
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        }
        return response;
    }

    /**
     * Returns an empty list when the api yields null, and null only when a caught exception
     * occurs.
     */
    ArrayList<File> getShareListByRootRemote(String bduss, String uk, String shareId) {
        ArrayList<File> files = null;
        FileSystemApi api;
        try {
            api = new FileSystemApi(bduss);
            List<File> list = api.getShareListByRootPath(uk, shareId);
            if (list == null) {
                list = new ArrayList<File>();
            }
            // The cast requires the api's list to be an ArrayList; any other List implementation
            // would throw ClassCastException here.
            files = (ArrayList<File>) list;
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        }
        return files;
    }

    /**
     * Logs failures at warning level rather than error and returns null in those cases.
     */
    File getShareFileMetaRemote(String uk, String shareId, String dir, String bduss) {
        File file = null;
        FileSystemApi api;
        try {
            api = new FileSystemApi(bduss);
            file = api.getShareFileMeta(uk, shareId, dir);
        } catch (KeyManagementException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (ClientProtocolException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.warning(TAG, "", e);
        }
        return file;
    }

    /**
     * Returns the per-item responses, or null after a caught exception, which is logged as a
     * warning.
     */
    List<InfoResponse> transferFileRemote(List<String> list,
            String dest, String uk, String sid, String bduss) {
        List<InfoResponse> responses = null;
        FileSystemApi api;
        try {
            api = new FileSystemApi(bduss);
            responses = api.transferFile(list, dest, uk, sid);
        } catch (KeyManagementException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (ClientProtocolException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.warning(TAG, "", e);
        }
        return responses;
    }

    /**
     * Passes both lists and dir straight to the api; a null return means a caught exception, not
     * an empty result.
     */
    ArrayList<InfoResponse> moveRemote(List<String> filePathList, List<String> fileDestList,
            String dir, String bduss) {
        ArrayList<InfoResponse> infos = null;
        FileSystemApi api;
        try {
            api = new FileSystemApi(bduss);
            infos = api.move(filePathList, fileDestList, dir);
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (ClientProtocolException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, "", e);
        }
        return infos;
    }

    /**
     * Ignores any value from api.rename, and caught failures are only logged, so callers get no
     * signal either way.
     */
    void renameRemote(String path, String name, String bduss) {
        FileSystemApi api;
        try {
            api = new FileSystemApi(bduss);
            api.rename(path, name);
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (ClientProtocolException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, "", e);
        }
    }

    /**
     * Returns the api response, or null when a caught exception ends the call.
     */
    GetMetaResponse getFileMetaRemote(List<String> filePathList, String bduss) {
        GetMetaResponse response = null;
        FileSystemApi api;
        try {
            api = new FileSystemApi(bduss);
            response = api.getFileMeta(filePathList);
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (ClientProtocolException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, "", e);
        }
        return response;
    }

    /**
     * The returned pair comes straight from the api, or null when a caught exception ends the
     * call.
     */
    Pair<ArrayList<String>, ArrayList<Integer>> getVideoFileMetaRemote(
            List<String> paths, String bduss) {
        Pair<ArrayList<String>, ArrayList<Integer>> result = null;
        FileSystemApi api;
        try {
            api = new FileSystemApi(bduss);
            result = api.getVideoFileMeta(paths);
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (ClientProtocolException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, "", e);
        }
        return result;
    }

    /**
     * Returns null without any remote call when execPath is null or empty. Unlike most methods
     * here, IOException and RemoteException are caught too, so every listed failure ends in null
     * rather than reaching the caller.
     */
    public String getVideoPluginSoFilePath(String execPath, String soName,
            Handler handler, String bduss) {
        String soFilePath = null;
        if (!TextUtils.isEmpty(execPath)) {
            FileSystemApi api;
            try {
                api = new FileSystemApi(bduss);
                soFilePath = api.getVideoPluginSoFile(execPath, soName, handler);
            } catch (KeyManagementException e) {
                NetdiskLog.error(TAG, "", e);
            } catch (UnrecoverableKeyException e) {
                NetdiskLog.error(TAG, "", e);
            } catch (NoSuchAlgorithmException e) {
                NetdiskLog.error(TAG, "", e);
            } catch (KeyStoreException e) {
                NetdiskLog.error(TAG, "", e);
            } catch (ClientProtocolException e) {
                NetdiskLog.error(TAG, "", e);
            } catch (ParseException e) {
                NetdiskLog.error(TAG, "", e);
            } catch (UnsupportedOperationException e) {
                NetdiskLog.error(TAG, "", e);
            } catch (IOException e) {
                // ClientProtocolException is a subclass of IOException, so its catch must stay
                // above this one; swapping them would not compile.
                NetdiskLog.error(TAG, "", e);
            } catch (JSONException e) {
                NetdiskLog.error(TAG, "", e);
            } catch (RemoteException e) {
                NetdiskLog.error(TAG, "", e);
            }
        }
        return soFilePath;
    }

    /**
     * Skips the remote call and returns null when pkgName is empty. It catches the same broad set
     * of exceptions as getVideoPluginSoFilePath, so the caller only ever sees a path or null.
     */
    public String getAppApkPath(String pkgName, String appName,
            String bduss) {
        String apkPath = null;
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                FileSystemApi api = new FileSystemApi(bduss);
                apkPath = api.getAppApk(pkgName, appName);
            } catch (KeyManagementException e) {
                NetdiskLog.error(TAG, "", e);
            } catch (UnrecoverableKeyException e) {
                NetdiskLog.error(TAG, "", e);
            } catch (NoSuchAlgorithmException e) {
                NetdiskLog.error(TAG, "", e);
            } catch (KeyStoreException e) {
                NetdiskLog.error(TAG, "", e);
            } catch (ClientProtocolException e) {
                NetdiskLog.error(TAG, "", e);
            } catch (ParseException e) {
                NetdiskLog.error(TAG, "", e);
            } catch (UnsupportedOperationException e) {
                NetdiskLog.error(TAG, "", e);
            } catch (IOException e) {
                NetdiskLog.error(TAG, "", e);
            } catch (JSONException e) {
                NetdiskLog.error(TAG, "", e);
            } catch (RemoteException e) {
                NetdiskLog.error(TAG, "", e);
            }
        }
        return apkPath;
    }

    boolean sendAppActivateRemote(String bduss) {
        FileSystemApi api;
        try {
            api = new FileSystemApi(bduss);
            // Returns the api's answer directly; the false at the end is reached only through a
            // caught exception.
            return api.sendAppActivate();
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (ClientProtocolException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, "", e);
        }

        return false;
    }

    /**
     * Returns the quota, or null after a caught exception.
     */
    Quota getQuotaRemote(String bduss) {
        Quota quota = null;
        try {
            FileSystemApi api = new FileSystemApi(bduss);
            quota = api.getQuota();
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (ClientProtocolException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, "", e);
        }
        return quota;
    }

    /**
     * Always requests with the argument 0 and returns null after a caught exception.
     */
    Collection<CategoryInfo> getCategoryInfoRemote(String bduss) {
        Collection<CategoryInfo> infos = null;
        try {
            FileSystemApi api = new FileSystemApi(bduss);
            infos = api.getCategoryInfo(0);
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (ClientProtocolException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, "", e);
        }
        return infos;
    }

    /**
     * result has no initial value; each catch assigns -1 so it is definitely assigned at the
     * return. Any other value is the api's own result, passed through. IOException and
     * RemoteException go to the caller, which resets the directory's cache state first.
     */
    int getDirectoryFileListRemote(String path, int page, int num, String order, boolean desc,
            boolean showDir, String bduss, IApiResultParseable<Integer> parser)
            throws IOException, RemoteException {
        // The api's return value is passed back unchanged. Only the locally caught exceptions map
        // to -1, while network and server errors propagate as the declared exceptions.
        int result;
        try {
            FileSystemApi api = new FileSystemApi(bduss);
            result = api.getDirectoryFileList(appContext.getContentResolver(), path, page, num,
                    order, desc, showDir, parser);
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, "", e);
            result = -1;
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, "", e);
            result = -1;
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, "", e);
            result = -1;
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, "", e);
            result = -1;
        } catch (ClientProtocolException e) {
            NetdiskLog.error(TAG, "", e);
            result = -1;
        } catch (JSONException e) {
            NetdiskLog.error(TAG, "", e);
            result = -1;
        }
        return result;
    }

    /**
     * Same -1 mapping as getDirectoryFileListRemote, but with no throws clause, so every failure
     * the compiler forces this method to handle is caught here; the api result is written through
     * appContext's resolver.
     */
    int getCategoryFileListRemote(int category, int page, int num, String order, boolean desc,
            boolean showDir, int type, String bduss) {
        int result;
        try {
            FileSystemApi api = new FileSystemApi(bduss);
            result = api.getCategoryFileList(appContext.getContentResolver(), category, page, num,
                    order, desc, showDir, type);
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, "", e);
            result = -1;
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, "", e);
            result = -1;
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, "", e);
            result = -1;
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, "", e);
            result = -1;
        } catch (ClientProtocolException e) {
            NetdiskLog.error(TAG, "", e);
            result = -1;
        } catch (JSONException e) {
            NetdiskLog.error(TAG, "", e);
            result = -1;
        }
        return result;
    }

    /**
     * Returns the number of new search results written, or -1 when a caught exception occurs,
     * including one thrown while applying the batch.
     */
    int searchRemote(String key, String dir, boolean recursive, String bduss) {
        int size = -1;
        try {
            FileSystemApi api = new FileSystemApi(bduss);
            ArrayList<ContentProviderOperation> results = api.search(key, dir, recursive);
            // Sized for the one clear operation plus every result; for example, 4 results give a
            // list of 5.
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(
                    results.size() + 1);
            // 先清除旧的搜索结果，再写入新的结果
            ops.add(new FileSystemProviderHelper(bduss).buildClearSearchResultOperation());
            ops.addAll(results);
            appContext.getContentResolver().applyBatch(FileSystemContract.CONTENT_AUTHORITY, ops);
            // Counts only the search results, not the clear operation, so 4 results return 4 even
            // though 5 operations were applied.
            size = results.size();
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (ClientProtocolException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (android.os.RemoteException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (OperationApplicationException e) {
            NetdiskLog.error(TAG, "", e);
        }
        return size;
    }

    /**
     * Unlike createDirCheckExistsAndGetPath, there is no null check on the operation list and no
     * option to skip the database write. The path comes from the first result's uri, or stays null
     * when the batch returns nothing or a caught exception occurs.
     */
    String createDirectoryAndGetPath(String dir, boolean isNoRename, String bduss) {
        long utc_time_s = System.currentTimeMillis() / 1000;
        List<String> blockList = Collections.emptyList();
        String path = null;
        try {
            FileSystemApi api = new FileSystemApi(bduss);
            ArrayList<ContentProviderOperation> list = api.createDirectory(dir, utc_time_s,
                    utc_time_s, blockList, isNoRename);
            // A null operation list from the api is handed to applyBatch as-is.
            ContentProviderResult[] results = appContext.getContentResolver()
                    .applyBatch(FileSystemContract.CONTENT_AUTHORITY, list);
            if (results.length != 0) {
                NetdiskLog.debug(TAG, "createDirectory result " + results[0].uri);
                path = CloudUris.getFilePath(results[0].uri);
            }
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (ClientProtocolException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (android.os.RemoteException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (OperationApplicationException e) {
            NetdiskLog.error(TAG, "", e);
        }
        return path;
    }

    /**
     * Asks for version kind 1 with 0 as the second argument. It returns -1 when the api gives null
     * or a caught exception occurs, and otherwise the unboxed Long.
     */
    long getResourceVersionOne(String bduss) {
        FileSystemApi api;
        try {
            api = new FileSystemApi(bduss);
            // Unboxing happens only after the null check, so a null reply cannot cause a
            // NullPointerException.
            Long version = api.getResourceVersion(1, 0);
            if (version != null) {
                return version;
            }
        } catch (KeyManagementException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (ClientProtocolException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.warning(TAG, "", e);
        }
        return -1l;
    }

    /**
     * Same as getResourceVersionOne but with kind 2 and the caller's category as the second
     * argument.
     */
    long getResourceVersionTwo(int category, String bduss) {
        FileSystemApi api;
        try {
            api = new FileSystemApi(bduss);
            Long version = api.getResourceVersion(2, category);
            if (version != null) {
                return version;
            }
        } catch (KeyManagementException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (ClientProtocolException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.warning(TAG, "", e);
        }
        return -1l;
    }

    /**
     * Same pattern with kind 3 and 0; -1 again covers both a null reply and a caught failure.
     */
    long getResourceVersionThree(String bduss) {
        FileSystemApi api;
        try {
            api = new FileSystemApi(bduss);
            Long version = api.getResourceVersion(3, 0);
            if (version != null) {
                return version;
            }
        } catch (KeyManagementException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (ClientProtocolException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.warning(TAG, "", e);
        }
        return -1l;
    }

    /**
     * Returns an empty list for a null reply and null only after a caught exception, letting
     * callers tell a failed request from an empty one.
     */
    List<ResourceInfo> getHostResourceInfoes2(String bduss) {
        FileSystemApi api;
        try {
            api = new FileSystemApi(bduss);
            // Passes 0 and 100 as the last two arguments; any paging beyond that is not done here.
            List<ResourceInfo> list = api.getHostResourceInfoes(0, 100);
            if (list == null) {
                list = Collections.emptyList();
            }
            return list;
        } catch (KeyManagementException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (ClientProtocolException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.warning(TAG, "", e);
        }
        return null;
    }

    /**
     * Same null and empty rules as getHostResourceInfoes2, filtered by the given category.
     */
    List<ResourceInfo> getCategoryResourceInfoes2(int category, String bduss) {
        FileSystemApi api;
        try {
            api = new FileSystemApi(bduss);
            List<ResourceInfo> list = api.getCategoryResourceInfoes(category, 0, 100);
            if (list == null) {
                list = Collections.emptyList();
            }
            return list;
        } catch (KeyManagementException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (ClientProtocolException e) {
            NetdiskLog.warning(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.warning(TAG, "", e);
        }
        return null;
    }

    /**
     * Starts task type 7 unless the stored flag equals 1. An unset flag reads as 0 here, so a
     * first run starts the task.
     */
    public static void createTaskType7IfNeeded(Context context,
            ResultReceiver resultReceiver) {
        int result = ConfigStore2.getInt("com.baidu.netdisk.ACTION_CREATE_TASK7", Integer.valueOf(0));
        // A stored 1 means the task needs no restart. Any other value, such as 0 or -1, triggers a
        // new request.
        if (1 != result) {
            startCreateTask(context, resultReceiver, 7);
        } 
    }

    /**
     * Same rule as createTaskType7IfNeeded, applied to task type 9 and its own flag key.
     */
    public static void createTaskType9IfNeeded(Context context,
            ResultReceiver resultReceiver) {
        int result = ConfigStore2.getInt("com.baidu.netdisk.ACTION_CREATE_TASK9", Integer.valueOf(0));
        if (1 != result) {
            startCreateTask(context, resultReceiver, 9);
        } 
    }

    /**
     * Starts type 7 only when the flag is exactly -1. With the default 0 it does nothing, so a
     * never-set flag is skipped here but started by the IfNeeded variant.
     */
    public static void createTaskType7IfMissing(Context context,
            ResultReceiver resultReceiver) {
        int result = ConfigStore2.getInt("com.baidu.netdisk.ACTION_CREATE_TASK7", Integer.valueOf(0));
        if (-1 == result) {
            startCreateTask(context, resultReceiver, 7);
        } 
    }

    /**
     * Only a stored -1 triggers type 9; the unset default 0 does not.
     */
    public static void createTaskType9IfMissing(Context context,
            ResultReceiver resultReceiver) {
        int result = ConfigStore2.getInt("com.baidu.netdisk.ACTION_CREATE_TASK9", Integer.valueOf(0));
        if (-1 == result) {
            startCreateTask(context, resultReceiver, 9);
        } 
    }

    /**
     * Needs network, a non-empty bduss and a non-empty account uid, checked in that order. Either
     * empty value ends the call silently after the network check has passed.
     */
    private static void startCreateTask(Context context,
            ResultReceiver resultReceiver, int type) {
        if (checkNetworkAndNotify(context, resultReceiver)) {
            String bduss = AccountUtils.getInstance().getBduss();
            if (TextUtils.isEmpty(bduss)) return;
            // The account uid is read into a variable named uk and sent under EXTRA_UID.
            String uk = AccountUtils.getInstance().getUid();
            if (TextUtils.isEmpty(uk)) return;
            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_CREATE_TASK")
            .putExtra("com.baidu.netdisk.extra.RECEIVER", resultReceiver)
            .putExtra("com.baidu.netdisk.EXTRA_UID", uk)
            .putExtra("com.baidu.netdisk.EXTRA_TASK_TYPE", type)
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss));
        }
    }

    /**
     * Checks through checkNetworkAndBduss, so an offline device notifies the receiver while an
     * empty bduss online returns silently.
     */
    public static void updateHotResourceList(Context context, ResultReceiver receiver) {
        String bduss = AccountUtils.getInstance().getBduss();
        if (checkNetworkAndBduss(context, receiver, bduss)) {
            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_UPDATE_HOT_RESOURCE_LIST")
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss)
            .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver));
        }
    }

    /**
     * Adds only the category int to the extras used by updateHotResourceList.
     */
    public static void updateCategoryResourceList(Context context,
            ResultReceiver receiver, int category) {
        String bduss = AccountUtils.getInstance().getBduss();
        if (checkNetworkAndBduss(context, receiver, bduss)) {
            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_UPDATE_CATEGORY_RESOURCE_LIST")
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss)
            .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
            .putExtra("com.baidu.netdisk.EXTRA_RESOURCE_CATEGORY", category));
        }
    }

    /**
     * Same network and bduss gate as the other resource-list starters, with no extra arguments.
     */
    public static void getStrengthenAppList2(Context context,
            ResultReceiver receiver) {
        String bduss = AccountUtils.getInstance().getBduss();
        if (checkNetworkAndBduss(context, receiver, bduss)) {
            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_GET_STRENGTHEN_APP_LIST")
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss)
            .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver));
        }
    }

    /**
     * Applies every operation the api returns in one batch and returns their count, or -1 when a
     * caught exception occurs, including one from applyBatch.
     */
    int applyStrengthenAppList(String language, String bduss) {
        int size = -1;
        try {
            FileSystemApi fileSystemApi = new FileSystemApi(bduss);
            ArrayList<ContentProviderOperation> ops = fileSystemApi
                    .getStrengthenAppList(language);
            appContext.getContentResolver().applyBatch(FileSystemContract.CONTENT_AUTHORITY,
                    ops);
            // Reached only after the batch succeeded, so a non-negative count always means the
            // operations were written.
            size = ops.size();
        } catch (OperationApplicationException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (android.os.RemoteException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (UnsupportedOperationException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (ClientProtocolException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (ParseException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (UnsupportedEncodingException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, "", e);
        }
        return size;
    }

    /**
     * Same network and bduss gate; the reply is produced by the service for
     * ACTION_GET_LOCATE_UPLOAD.
     */
    public static void getLocateUpload2(Context context, ResultReceiver receiver) {
        String bduss = AccountUtils.getInstance().getBduss();
        if (checkNetworkAndBduss(context, receiver, bduss)) {
            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_GET_LOCATE_UPLOAD")
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss)
            .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver));
        }
    }

    /**
     * The limit, asc and status ints are forwarded unchanged as three separate extras.
     */
    public static void listRestTasks(Context context, ResultReceiver receiver,
            int limit, int asc, int status) {
        String bduss = AccountUtils.getInstance().getBduss();
        if (checkNetworkAndBduss(context, receiver, bduss)) {
            context.startService(new Intent(context, FileSystemService.class)
            .setAction("com.baidu.netdisk.ACTION_LIST_REST_TASK")
            .putExtra("com.baidu.netdisk.extra.BDUSS", bduss)
            .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
            .putExtra("com.baidu.netdisk.EXTRA_LIST_REST_TASK_LIMIT", limit)
            .putExtra("com.baidu.netdisk.EXTRA_LIST_REST_TASK_ASC", asc)
            .putExtra("com.baidu.netdisk.EXTRA_LIST_REST_TASK_STATUS", status));
        }
    }

    /**
     * Returns the api's response directly, or null after a caught exception.
     */
    LocateUploadResponse getLocateUploadRemote(String bduss) {
        try {
            FileSystemApi api = new FileSystemApi(bduss);
            return api.getLocateUpload();
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * A null api reply becomes an empty ListRestTaskResponse, so null here signals only a caught
     * exception. All five ints are passed straight through.
     */
    public ListRestTaskResponse listRestTaskProgress(String bduss, int start, int limit, int asc, int status, int source) {
        ListRestTaskResponse response = null;
        FileSystemApi api;
        try {
            api = new FileSystemApi(bduss);
            response = api.listTaskRestProgress(start, limit, asc, status, source);
            if (response == null) {
                response = new ListRestTaskResponse();
            }
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, "", e);
        }
        return response;
    }

    /**
     * The ids list goes through putExtra rather than putStringArrayListExtra, unlike
     * queryRestTasks.
     */
    public static void deleteRestTasks(Context context, ResultReceiver receiver, ArrayList<String> taskIds) {
        String bduss = AccountUtils.getInstance().getBduss();
        if (checkNetworkAndBduss(context, receiver, bduss)) {
            context.startService(new Intent(context, FileSystemService.class)
                    .setAction("com.baidu.netdisk.ACTION_DELETE_REST_TASK")
                    .putExtra("com.baidu.netdisk.extra.BDUSS", bduss)
                    .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
                    .putExtra("com.baidu.netdisk.EXTRA_REST_TASK_IDS", taskIds));
        }
    }

    /**
     * Returns the api's boolean, or false after a caught exception, so false can mean either a
     * refusal or a failure.
     */
    public boolean deleteRestTaskRemote(String bduss, String taskId) {
        boolean result = false;
        try {
            FileSystemApi api = new FileSystemApi(bduss);
            result = api.deleteRestTask(taskId);
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (UnsupportedOperationException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (ParseException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, "", e);
        }
        return result;
    }

    /**
     * Checks only the network; the bduss is read inline and sent whether or not it is empty. The
     * scSize and scCount parameters travel under the SHORT_TYPE and SHORT_ROOT keys.
     */
    public static void getShortUrlInfo2(Context context, ResultReceiver receiver, String shortUrl,
            int scSize, String scKey, int scPage, int scCount, String scToken) {
        if (checkNetworkAndNotify(context, receiver)) {
            context.startService(new Intent(context, FileSystemService.class)
                    .setAction("com.baidu.netdisk.ACTION_SHORT_URL_INFO")
                    .putExtra("com.baidu.netdisk.extra.BDUSS", AccountUtils.getInstance().getBduss())
                    .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver)
                    .putExtra("com.baidu.netdisk.EXTRA_SHORT_URL", shortUrl)
                    .putExtra("com.baidu.netdisk.EXTRA_SHORT_TYPE", scSize)
                    .putExtra("com.baidu.netdisk.EXTRA_SHORT_DIR", scKey)
                    .putExtra("com.baidu.netdisk.EXTRA_SHORT_PAGE", scPage)
                    .putExtra("com.baidu.netdisk.EXTRA_SHORT_ROOT", scCount)
                    .putExtra("com.baidu.netdisk.EXTRA_SHORT_FID", scToken));
        }
    }

    /**
     * Calls getShortUrlInfo2 with size 0, an empty key, page 1, count 1 and an empty token.
     */
    public static void getShortUrlInfoDefault(Context context, ResultReceiver receiver, String shortUrl) {
        getShortUrlInfo2(context, receiver, shortUrl,
                0,
                "",
                1,
                1,
                "");
    }

    /**
     * Returns the api's response, or null after a caught exception; all arguments go to the api
     * unchanged.
     */
    ShortUrlInfoResponse getShortUrlInfoRemote(String bduss, String shortUrl, int scSize,
            String scKey, int scPage, int scCount, String scToken) {
        ShortUrlInfoResponse data = null;
        try {
            FileSystemApi api = new FileSystemApi(bduss);
            data = api.getShortUrlInfo(shortUrl, scSize, scKey, scPage, scCount, scToken);
        } catch (KeyManagementException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (UnsupportedOperationException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (KeyStoreException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (ClientProtocolException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (ParseException e) {
            NetdiskLog.error(TAG, "", e);
        } catch (JSONException e) {
            NetdiskLog.error(TAG, "", e);
        }
        return data;
    }

    /**
     * Short-circuits on the network check, so an offline device always notifies the receiver
     * whatever the bduss. When online, an empty bduss returns false with no message sent.
     */
    private static boolean checkNetworkAndBduss(Context context, ResultReceiver receiver,
            String bduss) {
        return (checkNetworkAndNotify(context, receiver) && !TextUtils.isEmpty(bduss));
    }

    /**
     * Returns null when the reply has no such key; a null bundle throws NullPointerException.
     */
    public static AddRestTaskResponse getAddRestTaskResponse(
            Bundle resultData) {
        return resultData
                .getParcelable("com.baidu.netdisk.EXTRA_ADD_REST_TASK_RESPONSE");
    }

    /**
     * Reads the id string from the reply bundle, or null when the key is absent.
     */
    public static String getRestTaskId(Bundle resultData) {
        return resultData.getString("com.baidu.netdisk.EXTRA_REST_TASK_ID");
    }

    /**
     * Returns the parcelable stored under the query-info key, or null when it is missing.
     */
    public static QueryRestTaskListResponse getQueryRestTaskListResponse(Bundle resultData) {
        return resultData.getParcelable("com.baidu.netdisk.EXTRA_QUERY_REST_TASK_INFO_RESPONSE");
    }

    /**
     * Reads the list that the share-list-by-root request stores in its reply, or null when absent.
     */
    public static ArrayList<File> getShareFileList(Bundle resultData) {
        return resultData.getParcelableArrayList(
                "com.baidu.netdisk.EXTRA_GET_SHARE_FILE_LIST_BY_ROOT");
    }
}
