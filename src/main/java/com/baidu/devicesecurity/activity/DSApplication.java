/*
 * Process-wide singleton that wires up the device-security components. The first
 * getInstance(Context) call starts the command and file upload threads, opens the dminfo
 * SharedPreferences, and starts a background HandlerThread running a WorkHandler. It then
 * registers that handler in the command, account and bind-channel lists and starts PushService.
 * Other classes reach the handler lists and threads through the getters, and persist binding
 * state, channel id and the anti-theft switch through the preference methods, which need init to
 * have run.
 */
package com.baidu.devicesecurity.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.baidu.android.pushservice.PushService;
import com.baidu.devicesecurity.adapter.DeviceinfoHelper;
import com.baidu.devicesecurity.receiver.DsMainReceiver;
import com.baidu.devicesecurity.service.WorkHandler;
import com.baidu.devicesecurity.uploadtask.SecurityUploadCmdThread;
import com.baidu.devicesecurity.uploadtask.SecurityUploadThread;
import com.baidu.devicesecurity.util.Configuration;
import com.baidu.devicesecurity.util.DSLogger;
import com.baidu.devicesecurity.util.FindLocationUtil;
import com.baidu.devicesecurity.util.SecurityApplicationContext;

import java.util.ArrayList;

public class DSApplication {

    public static String TAG = "DSApplication";

    private static DSApplication DS_APPLICTION_INSTANCE = null;
    /**
     * Guards creation and reads of the singleton. init runs while the lock is held, so other
     * threads calling getInstance() wait until initialisation finishes.
     */
    private static Object lock = new Object();

    private WorkHandler mWorkerHandler;

    private boolean mIsBinded = false;
    /**
     * Listeners that others iterate to dispatch commands, account changes, bind results and
     * account notifications. The WorkHandler is added to the first three; the notify list is
     * filled only through registerAccountNotify.
     */
    private ArrayList<DsMainReceiver.IHandleCommand> mCmdHandleList = new ArrayList<DsMainReceiver.IHandleCommand>();
    private ArrayList<DsMainReceiver.IHandleAccount> mAccountHandleList = new ArrayList<DsMainReceiver.IHandleAccount>();
    private ArrayList<DsMainReceiver.IBindChannel> mBindChannelHandleList = new ArrayList<DsMainReceiver.IBindChannel>();
    private ArrayList<DsMainReceiver.IAccountNotify> mAccountNotifyHandleList = new ArrayList<DsMainReceiver.IAccountNotify>();

    public SecurityUploadCmdThread mTransportThread = null;
    public SecurityUploadThread mUploadFileThread = null;

    public HandlerThread mHandlerThread = null;

    public FindLocationUtil mLocationUitl;
    private Context mContext = null;

    public SharedPreferences mSharedPrefs;

    public String getDeviceImei() {
        return DeviceinfoHelper.getInstance(mContext).getDeviceId();
    }

    public ArrayList<DsMainReceiver.IHandleCommand> getCommandHandleList() {
        // Returns the live list, so changes made by callers affect later dispatch.
        DSLogger.w(TAG, "getCommandHandleList size:" + mCmdHandleList.size());
        return mCmdHandleList;
    }

    public ArrayList<DsMainReceiver.IBindChannel> getBindChannelHandleList() {
        return mBindChannelHandleList;
    }

    public ArrayList<DsMainReceiver.IHandleAccount> getAccountHandleList() {
        return mAccountHandleList;
    }

    public ArrayList<DsMainReceiver.IAccountNotify> getAccountNotifyHandleList() {
        return mAccountNotifyHandleList;
    }

    public WorkHandler getWorkHandler() {
        return mWorkerHandler;
    }

    public SecurityUploadCmdThread getTransportThread() {
        return mTransportThread;
    }

    public SecurityUploadThread getUploadFileThread() {
        return mUploadFileThread;
    }

    public void setBindingState(boolean isBinded) {
        // Preferences are only written when the value changes, and commit writes synchronously.
        if (mIsBinded != isBinded) {
            mIsBinded = isBinded;
            mSharedPrefs.edit().putBoolean("is_binded", isBinded).commit();
        }
    }

    public boolean getBindingState() {
        return mIsBinded;
    }

    public void setBindChannel(String channelId) {
        mSharedPrefs.edit().putString("channel_id", channelId).commit();
    }

    public String getBindChannel() {
        // Returns null when no channel has been stored.
        return mSharedPrefs.getString("channel_id", null);
    }

    public void setAntiTheftFunction(boolean isOpen) {
        mSharedPrefs.edit().putBoolean("anti_theft_open", isOpen).commit();
    }

    public boolean getAntiTheftFunction() {
        return mSharedPrefs.getBoolean("anti_theft_open", false);
    }

    private void init(Context ctx) {
        DSLogger.e(TAG, "**********************init begin*******************************");
        mContext = ctx;

        SecurityApplicationContext.initApplicationContext(this);
        mLocationUitl = FindLocationUtil.getLocationService(mContext);
        mTransportThread = new SecurityUploadCmdThread(mContext);
        mUploadFileThread = new SecurityUploadThread(mContext);
        mTransportThread.startThread();
        mUploadFileThread.startThread();

        // is_binded is restored from preferences so binding state survives a restart of the
        // process.
        mSharedPrefs = mContext.getSharedPreferences("dminfo", Context.MODE_PRIVATE);
        mIsBinded = mSharedPrefs.getBoolean("is_binded", false);

        DSLogger.d(TAG, "DSApplication onCreate!!!");
        if (mHandlerThread == null) {
            DSLogger.d(TAG, "Create mHandlerThread!!!!");
            mHandlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
            DSLogger.w(TAG, "init start HandlerThread->backgroud");
            mHandlerThread.start();
            // getLooper blocks until the new thread has prepared its Looper, so the WorkHandler is
            // bound to that background thread and its messages run there.
            Looper mWorkerLooper = mHandlerThread.getLooper();
            DSLogger.w(TAG, "init new WorkHandler");
            mWorkerHandler = new WorkHandler(mWorkerLooper, this);
        }
        // The same WorkHandler instance serves commands, account changes and bind results; it is
        // not added to the account-notify list.
        mCmdHandleList.add(mWorkerHandler);
        mAccountHandleList.add(mWorkerHandler);
        mBindChannelHandleList.add(mWorkerHandler);
        Configuration.getInstance(this);
        DSLogger.w(TAG, "init start PushService");
        // PushService is started last, after the handler lists are filled.
        Intent service = new Intent(ctx, PushService.class);
        ctx.startService(service);

        DSLogger.e(TAG, "**********************init end*******************************");
    }

    public Context getApplicationContext() {
        return mContext;
    }

    public static DSApplication getInstance(Context ctx) {
        DSLogger.w(TAG, "getInstance");

        synchronized (lock) {
            // The Context is used only on the first call; later calls ignore ctx and return the
            // existing instance.
            if (DS_APPLICTION_INSTANCE == null) {
                DS_APPLICTION_INSTANCE = new DSApplication();
                DS_APPLICTION_INSTANCE.init(ctx);
            }
        }

        return DS_APPLICTION_INSTANCE;
    }

    /**
     * Returns null until getInstance(Context) has run.
     */
    public static DSApplication getInstance() {
        synchronized (lock) {
            return DS_APPLICTION_INSTANCE;
        }
    }

    private DSApplication() {
    }

    public void registerAccountNotify(DsMainReceiver.IAccountNotify notifyInstance) {
        // Duplicates are detected by reference, so registering the same object twice adds it only
        // once.
        for (DsMainReceiver.IAccountNotify notify : mAccountNotifyHandleList) {
            if (notifyInstance == notify)
                return;
        }
        mAccountNotifyHandleList.add(notifyInstance);
    }

    public void unRegisterAccountNotify(DsMainReceiver.IAccountNotify notifyInstance) {
        // Removes the first occurrence; an object that was never registered is ignored.
        mAccountNotifyHandleList.remove(notifyInstance);
    }
}
