/*
 * Runs user configuration and backup task requests off the main thread on two lowest-priority
 * HandlerThreads. Get user-conf requests have their own queue, so they never wait behind work on
 * the normal queue. dispatchAction drops a request unless its account id matches the signed-in
 * account, then routes it by action. It reports to the caller's ResultReceiver with code 1 for
 * success and 2 for failure. onStart counts requests, finishStart stops the service when the last
 * one is done, and onDestroy quits both loopers.
 */
package com.baidu.netdisk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.backup.albumbackup.model.AlbumBackupBean;
import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.userconf.UserConfBean;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.config.ConfigStore2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

public class UserConfService extends Service {

    /**
     * Handlers and loopers are written in onCreate and read in onStart; volatile makes those
     * writes visible across threads.
     */
    private volatile UserConfHandler normalHandler;
    private volatile UserConfHandler userConfHandler;
    private volatile Looper normalLooper;
    private volatile Looper userConfLooper;

    private boolean redeliverIntent;

    /** Start requests not yet handled on either queue, and the id of the last one. */
    private int pendingStarts;
    private int lastStartId;

    @Override
    public void onCreate() {
        super.onCreate();

        // getLooper blocks until the started thread has its looper, so each handler below is bound
        // to a ready queue.
        HandlerThread thread = new HandlerThread("IntentService[NormalAction]", Process.THREAD_PRIORITY_LOWEST);
        thread.start();

        normalLooper = thread.getLooper();
        normalHandler = new UserConfHandler(this, normalLooper);

        HandlerThread userConfThread =
                new HandlerThread("IntentService[GetUserConfAction]", Process.THREAD_PRIORITY_LOWEST);
        userConfThread.start();

        userConfLooper = userConfThread.getLooper();
        userConfHandler = new UserConfHandler(this, userConfLooper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        String action = intent.getAction();
        synchronized (this) {
            // Counted under the service lock before queuing, so finishStart cannot reach zero
            // ahead of this request; for example, starts 1 and 2 give a count of 2, and only the
            // second finish calls stopSelf(2).
            pendingStarts++;
            lastStartId = startId;
        }
        Message msg;
        if ("com.baidu.netdisk.ACTION_USERCONF_GET".equals(action)) {
            // The action's hashCode becomes the message code on the get user-conf queue, while
            // normal-queue messages keep the default code of 0.
            msg = userConfHandler.obtainMessage("com.baidu.netdisk.ACTION_USERCONF_GET".hashCode());
            msg.arg1 = startId;
            msg.obj = intent;
            userConfHandler.sendMessage(msg);
        } else {
            msg = normalHandler.obtainMessage();
            msg.arg1 = startId;
            msg.obj = intent;
            normalHandler.sendMessage(msg);
        }
        NetdiskLog.verbose("UserConfService", "onStart:" + action);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // While redeliverIntent is false, its default, a killed service is not restarted to
        // redeliver its intents.
        return redeliverIntent ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    /**
     * Called after each request. The last one to finish stops the service with the latest start
     * id, so a request started since keeps it running.
     */
    synchronized void finishStart() {
        if (--pendingStarts == 0) {
            stopSelf(lastStartId);
        }
    }

    @Override
    public void onDestroy() {
        // Quitting discards messages still queued, so requests not yet handled are lost.
        normalLooper.quit();
        userConfLooper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    protected void dispatchAction(Intent intent) {
        String bduss = intent.getStringExtra("com.baidu.netdisk.EXTRA_BDUSS");
        // A missing or empty account id, or one that no longer matches the signed-in account,
        // drops the request with no callback.
        if (TextUtils.isEmpty(bduss) || !bduss.equals(AccountUtils.getInstance().getBduss())) {
            NetdiskLog.info("UserConfService", "action cancel");
            return;
        }
        String action = intent.getAction();
        ResultReceiver receiver = intent.getParcelableExtra("com.baidu.netdisk.EXTRA_RESULT_RECEIVER");
        try {
            if ("com.baidu.netdisk.ACTION_USERCONF_SET".equals(action)) {
                setUserConf(intent, receiver, bduss);
            } else if ("com.baidu.netdisk.ACTION_USERCONF_GET".equals(action)) {
                getUserConf(intent, receiver, bduss);
            } else if ("com.baidu.netdisk.ACTION_INSERT_BACKUPTASK".equals(action)) {
                insertBackupTask(intent, receiver, bduss);
            } else if ("com.baidu.netdisk.ACTION_GET_LIMIT_BACKUPTASKS".equals(action)) {
                getAllBackupTasks(intent, receiver);
            } else if ("com.baidu.netdisk.ACTION_GET_NEEDUPLOAD_BACKUPTASK".equals(action)) {
                getNeedUploadBackupTasks(intent, receiver);
            }
        } catch (IOException e) {
            NetdiskLog.error("UserConfService", e.getMessage(), e);
            Bundle bundle = new Bundle();
            // Network failures send code 2 with the network flag set; server errors send code 2
            // carrying the server error code instead, so the caller can tell the two apart.
            bundle.putBoolean("com.baidu.netdisk.ERROR_KEY_NETWORK", true);
            if (receiver != null) {
                receiver.send(2, bundle);
            }
        } catch (RemoteException e) {
            NetdiskLog.error("UserConfService", e.getMessage(), e);
            Bundle bundle = new Bundle();
            bundle.putInt("com.baidu.netdisk.EXTRA_ERROR", e.getErrorCode());
            receiver.send(2, bundle);
        }
    }

    private void setUserConf(Intent intent, ResultReceiver receiver, String bduss) throws IOException, RemoteException {
        UserConfBean userConfBean = intent.getParcelableExtra("com.baidu.netdisk.EXTRA_USERCONF");
        NetdiskApiServiceHelper helper = new NetdiskApiServiceHelper();
        boolean result = helper.setUserConfWithRetry(userConfBean, bduss, 0);
        // Success sends code 1 with EXTRA_RESULT true; a false result sends 2 with an empty
        // bundle.
        if (result) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("com.baidu.netdisk.EXTRA_RESULT", result);
            receiver.send(1, bundle);
        } else {
            receiver.send(2, Bundle.EMPTY);
        }
    }

    private void getUserConf(Intent intent, ResultReceiver receiver, String bduss) throws IOException, RemoteException {
        // Once a fetch has succeeded, the persisted flag makes every later get report success at
        // once, without any request.
        if (ConfigStore2.getBoolean("is_get_userconf_ok", false)) {
            if (receiver != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("com.baidu.netdisk.EXTRA_RESULT", true);
                receiver.send(1, bundle);
            }
        } else {
            String key = intent.getStringExtra("com.baidu.netdisk.EXTRA_USERCONF_KEY");
            String functionName = intent.getStringExtra("com.baidu.netdisk.EXTRA_FUNCTION");
            NetdiskApiServiceHelper helper = new NetdiskApiServiceHelper();
            boolean result = helper.getUserConfWithRetry(key, bduss, functionName, getContentResolver(), 0);
            if (!result) {
                if (receiver != null) {
                    receiver.send(2, Bundle.EMPTY);
                }
            } else {
                // Committed so the flag survives restarts and later gets take the shortcut above.
                ConfigStore2.putBoolean("is_get_userconf_ok", true);
                ConfigStore2.commit();
                if (receiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("com.baidu.netdisk.EXTRA_RESULT", result);
                    receiver.send(1, bundle);
                }
            }
        }
    }

    private void insertBackupTask(Intent intent, ResultReceiver receiver, String bduss) {
        intent.getStringArrayListExtra("com.baidu.netdisk.EXTRA_ARRAY");
        boolean isSynced = intent.getBooleanExtra("com.baidu.netdisk.EXTRA_ISSYNCED", false);
        AlbumBackupBean albumBackupBean = intent.getParcelableExtra("com.baidu.netdisk.EXTRA_ALBUM_BEAN");
        boolean isUploadFinished = intent.getBooleanExtra("com.baidu.netdisk.EXTRA_IS_UPLOAD_SUCCESS", true);
        FileSystemProviderHelper helper = new FileSystemProviderHelper(bduss);
        // A null from insertBackupTask sends code 2; any other result sends code 1 with an empty
        // bundle.
        if (helper.insertBackupTask(this, albumBackupBean, isSynced, isUploadFinished) == null) {
            receiver.send(2, Bundle.EMPTY);
        } else {
            receiver.send(1, Bundle.EMPTY);
        }
    }

    private void getAllBackupTasks(Intent intent, ResultReceiver receiver) {
        NetdiskLog.info("UserConfService","service getAllBackupTasks");
        // Reads the same account extra that dispatchAction has already checked.
        String bduss = intent.getStringExtra("com.baidu.netdisk.EXTRA_BDUSS");
        String function = intent.getStringExtra("com.baidu.netdisk.EXTRA_FUNCTION");
        // The limit defaults to 0 when the extra is missing; a null list sends 2, otherwise the
        // list goes back serialized under EXTRA_RESULT with code 1.
        int limitLogin = intent.getIntExtra("com.baidu.netdisk.EXTRA_LIMIT", 0);
        FileSystemProviderHelper helper = new FileSystemProviderHelper(bduss);
        LinkedList<String> result = helper.getLimitBackupTasks(this, function, bduss, limitLogin);
        if (result == null) {
            receiver.send(2, Bundle.EMPTY);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.baidu.netdisk.EXTRA_RESULT", result);
            receiver.send(1, bundle);
        }
    }

    private void getNeedUploadBackupTasks(Intent intent, ResultReceiver receiver) {
        String bduss = intent.getStringExtra("com.baidu.netdisk.EXTRA_BDUSS");
        String function = intent.getStringExtra("com.baidu.netdisk.EXTRA_FUNCTION");
        int limit = intent.getIntExtra("com.baidu.netdisk.EXTRA_LIMIT", 0);
        FileSystemProviderHelper helper = new FileSystemProviderHelper(bduss);
        // Same reply shape as getAllBackupTasks: null sends 2, and a list goes back serialized
        // with code 1.
        ArrayList<String> result = helper.getNeedUploadBackupTasks(this, function, bduss, limit);
        if (result == null) {
            receiver.send(2, Bundle.EMPTY);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.baidu.netdisk.EXTRA_RESULT", result);
            receiver.send(1, bundle);
        }
    }
}
