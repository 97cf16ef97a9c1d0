/*
 * Queries the server for the status of one remote directory on a background thread and reports the
 * result by broadcast. The constructor takes a partial wake lock and a full Wi-Fi lock, so both
 * are held from creation. run releases them only after the broadcast is sent, so a thread that is
 * created but never started keeps both locks. run sends request type 15, adding a BDUSS cookie
 * when that auth type is active. It reads the first item's property as the status and broadcasts
 * FOLDER_STATUS with the status, the directory and the request tag.
 */
package com.baidu.netdisk.service;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.account.AccountUtils.AuthType;
import com.baidu.netdisk.network.HttpTransport;
import com.baidu.netdisk.network.NetworkResponse;
import com.baidu.netdisk.network.RequestFactory;
import com.baidu.netdisk.network.RequestParams;
import com.baidu.netdisk.network.request.BaseRequest;
import com.baidu.netdisk.util.NetdiskLog;

/**
 * 
 * Thread to get remote directory status
 *
 */
class DirStatusThread extends Thread
{
    final String requestTag;
    final Context context;
    final String wakeLockTag = "wake_get";
    HttpTransport httpClient = null;
    PowerManager.WakeLock mWakeLock = null;
    WifiManager.WifiLock mWifiLock = null;
    final String remoteDir;
    
    /**
     * The first context is used only to get the power and Wi-Fi system services. appContext is
     * kept and later sends the broadcast. The tag argument is not used.
     */
    DirStatusThread(Context context, String tag, String remoteDir, String requestTag, Context appContext)
    {
        super("GetDirStatus"); // thread tag
        this.remoteDir = remoteDir;
        this.requestTag = requestTag;
        this.context = appContext;

        // Acquire wakelock
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
        mWakeLock.acquire();

        // Acquire wifilock
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "WifiLock");

        // Acquires the Wi-Fi lock only if this new lock is not already held, so run releases
        // exactly the one acquire made here.
        if (!mWifiLock.isHeld()) {
            mWifiLock.acquire();
        }
    }

    public void run()
    {
        BaseRequest baseRequest = RequestFactory.createRequest(15);
        if (AuthType.BDUSS == AccountUtils.authType) {
            baseRequest.addHeader("Cookie", "BDUSS=" + AccountUtils.getInstance().getBduss());
        }

        baseRequest.setFileName(remoteDir); // 远程目录名

        httpClient = new HttpTransport();
        NetworkResponse result = null;

        if (baseRequest != null) {
            try {
                // Any exception from the transport or from parsing leaves result null, which later
                // becomes the -100 status.
                byte[] content = httpClient.execute(baseRequest);
                result = NetworkResponse.fromBytes(content, baseRequest);
                NetdiskLog.info("NetdiskService", "receive data size: " + content.length);
            } catch (Exception e) {
                NetdiskLog.error("NetdiskService", "upload request error:" + e.getMessage(), e);
            }
        }

        httpClient = null;

        boolean mStatus = true;
        // -100 is broadcast whenever the request threw, returned a nonzero error code or returned
        // no items.
        long ret = -100;

        if (result == null || result.getErrorCode() != 0 || result.getItems().size() <= 0)
            mStatus = false;

        if (mStatus) {
            RequestParams data = (RequestParams) result.getItems().get(0);
            // For example, a response with errorCode 0 whose first item has property 3 broadcasts
            // remotedir_status 3.
            ret = data.property;
        }

        // send BROADCAST
        Intent mIntent = new Intent("com.baidu.yi.netdisk.FOLDER_STATUS");
        // The status is put as a long, so receivers must read it with getLongExtra or they get
        // their default value.
        mIntent.putExtra("remotedir_status", ret);
        mIntent.putExtra("remotedir", remoteDir);
        mIntent.putExtra("requestCom", requestTag);

        context.sendBroadcast(mIntent);

        // The locks are released after sendBroadcast, so the device stays awake until the result
        // has been handed off.
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }

        if (mWifiLock != null) {
            mWifiLock.release();
            mWifiLock = null;
        }

        NetdiskLog.info("NetdiskService", "sendBroadCast back: Get Dir Status end, dir = " + remoteDir + "ret = " + ret);
    }
}
