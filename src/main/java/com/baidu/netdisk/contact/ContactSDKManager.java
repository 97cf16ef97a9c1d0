/*
 * Runs background contact sync through a PimContactClient held by a lazily built singleton.
 * startContactSync first checks login, the client, the config switch, the change flag and the
 * network in canStartSync. It then starts a new thread running SyncRunnable, which drives the
 * client with the shared PimTaskListener. That listener reports back through handleErrorCode,
 * logSyncResults and scheduleSyncEnd. Running state is read from the ContactSyncState singleton,
 * not kept here, and a six-hour RTC alarm aimed at AlarmReceiver triggers the next attempt.
 */
package com.baidu.netdisk.contact;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.util.AlarmReceiver;
import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.config.ConfigStore;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.pimcontact.IPimTaskListener;
import com.baidu.pimcontact.PimContactClient;
import com.baidu.pimcontact.contact.business.worker.SyncResults;

import java.util.Calendar;

public class ContactSDKManager {
    /**
     * Built only in the constructor, and only when a login token is present. While null,
     * canStartSync refuses every type and SyncRunnable does nothing. resetClient sets it back to
     * null; only a new instance after resetInstance builds another.
     */
    PimContactClient client;
    /**
     * Changed only just before a sync thread starts. cancelContactSync treats 0 specially and
     * ignores every cancel except type 7 while it holds.
     */
    int syncType = -1;//-1表示初始状态，没有做过任何操作

    private static volatile ContactSDKManager instance;
    /**
     * One listener instance serves every sync run, so its hasError flag carries between the
     * callbacks of a run and is cleared in onEnd.
     */
    IPimTaskListener taskListener = new PimTaskListener(this);

    private ContactSDKManager() {
        String bduss = AccountUtils.getInstance().getBduss();
        if (!TextUtils.isEmpty(bduss)) {
            // The BDUSS auth type uses the constructor that also takes an app id and the app
            // version code; every other auth type passes only token, uid and application.
            if (AccountUtils.AuthType.BDUSS == AccountUtils.authType) {
                client = new PimContactClient(bduss, "YOUR_PIM_APP_ID", AppConfig.versionCode
                        , AccountUtils.getInstance().getUid(), NetDiskApplication.getInstance());
            } else {
                client = new PimContactClient(bduss, AccountUtils.getInstance().getUid(), NetDiskApplication.getInstance());
            }
        }
    }

    public static ContactSDKManager getInstance() {
        // Double-checked locking: the volatile field keeps other threads from seeing a half-built
        // manager, and the second null check stops two threads that both passed the first from
        // building two.
        if (instance == null) {
            synchronized (ContactSDKManager.class) {
                if (instance == null) {
                    instance = new ContactSDKManager();
                }
            }
        }
        return instance;
    }

    public void resetInstance() {
        // Only clears the static reference. The next getInstance builds a fresh manager that reads
        // the current token, while the old manager and its client are left as they are.
        instance = null;
    }

    private void resetClient() {
        NetdiskLog.debug("ContactSDKManager", "resetClient");
        if (client != null) {
            // Clears the client's cursor before dropping it. After this, canStartSync returns
            // false for every type until a new instance exists.
            client.clearCursor();
            client = null;
        }
    }

    public void startContactSync(final int type) {
        NetdiskLog.debug("ContactSDKManager", "startContactSync");
        if (canStartSync(type)) {
            // A second request while ContactSyncState reports running is dropped, not queued.
            // syncType changes only when a thread is actually started.
            if (!ContactSyncState.getInstance().isRunning()) {
                syncType = type;
                startSyncService();
            } else {
                NetdiskLog.debug("ContactSDKManager", "PIM is running, please wait.");
            }
        } else {
            NetdiskLog.debug("ContactSDKManager", "cannot startContactSync");
        }
    }

    /**
     * 启动子线程真正执行sync
     */
    private void startSyncService() {
        // Every started attempt is counted here. The PIM observer is unregistered now and
        // registered again only in PimTaskListener.onEnd when the config switch is on.
        NetdiskStatisticsLog.addCount("pim_num_all");
        NetdiskService.sendUnregisterPimObserver(NetDiskApplication.getInstance());
        // Each call starts a plain new thread; nothing here keeps a reference to it or waits for
        // it.
        new Thread(new SyncRunnable(this)).start();
    }

    public boolean isPimRunning() {
        return ContactSyncState.getInstance().isRunning();
    }

    // 只做log
    void logSyncResults(SyncResults results) {
        NetdiskLog.debug("ContactSDKManager", "results.Contact.client_add =" + results.Contact.client_add + " delete = " + results.Contact.client_delete + " update =" + results.Contact.client_update);
        NetdiskLog.debug("ContactSDKManager", "results.Group.client_add =" + results.Group.client_add + " delete = " + results.Group.client_delete + " update =" + results.Group.client_update);
        NetdiskLog.debug("ContactSDKManager", "results.Member.client_add =" + results.Member.client_add + " delete = " + results.Member.client_delete + " update =" + results.Member.client_update);
        NetdiskLog.debug("ContactSDKManager", "results.Contact.server_add =" + results.Contact.server_add + " delete = " + results.Contact.server_delete + " update =" + results.Contact.server_update);
        NetdiskLog.debug("ContactSDKManager", "results.Group.server_add =" + results.Group.server_add + " delete = " + results.Group.server_delete + " update =" + results.Group.server_update);
        NetdiskLog.debug("ContactSDKManager", "results.Member.server_add =" + results.Member.server_add + " delete = " + results.Member.server_delete + " update =" + results.Member.server_update);
    }

    // 处理失败返回码
    final void handleErrorCode(int errorCode) {
        // 以下错误码时停止同步
        if (errorCode == 31642 ||
                errorCode == 31643 ||
                errorCode == 31644 ||
                errorCode == 31645) {
            // These four codes stop the sync through ContactSyncState.stopSync; any other code
            // only affects the listener's own flag.
            ContactSyncState.getInstance().stopSync();
        }
    }

    private boolean canStartSync(int type) {
        boolean canStart = false;
        // Without a login or a client, every type returns false. With the config switch off, types
        // 1, 2 and 5 are rejected at once, while any other type still goes on to the checks below.
        if (AccountUtils.getInstance().isLogin() && null != client) {
            // 关闭了开关，类型2、1、5都不处理
            if (ConfigStore2.getBoolean("config_address", false)
                    || (type != 2 && type != 1 && type != 5)) {
                // Read once and shared by the type 2, 6 and 9 branches.
                boolean isAddressChanged = ConfigStore.getBoolean("contact_db_changed");
                // Type 2 with unchanged contacts only re-arms the alarm and returns false. Type 6
                // returns false silently when the interval has not passed or nothing changed, and
                // type 9 does the same but re-arms the alarm. For example, type 9 two hours after
                // the last end, with contacts changed, still returns false because the sync is not
                // due.
                if (type == 2 && !isAddressChanged) {
                    // 联系人数据未变化，重新startAlarm()
                    startAlarm();
                } else if (type == 6 && (!isAddressSyncDue() || !isAddressChanged)) {
                    // 未到同步间隔或联系人数据未变化，不触发
                } else if (type == 9 && (!isAddressSyncDue() || !isAddressChanged)) {
                    // 未到同步间隔或联系人数据未变化，重新startAlarm()
                    startAlarm();
                } else {
                    // Type 4 re-arms the alarm before the network check, so it is rescheduled even
                    // when offline. Any other type that reaches here only needs a connection to
                    // return true.
                    if (type == 4) {
                        startAlarm();
                    }
                    canStart = NetworkUtils.isNetworkConnected(NetDiskApplication.getInstance());
                }
            }
        }
        return canStart;
    }

    // 同步间隔大于6小时，需要再次同步
    private boolean isAddressSyncDue() {
        // 21600000 ms is 6 × 3600 × 1000. With the last end at t, a check at t + 21600001 ms is
        // due, but at exactly t + 21600000 ms it is not, because the comparison is strict.
        return (System.currentTimeMillis() - ConfigStore2.getLong("address_process_end_time") > 21600000L);
    }

    final void scheduleSyncEnd(boolean isSuccessful, long delayMillis) {
        // Each call starts its own HandlerThread, and the PimEndHandler built on its looper
        // receives message 1 once the delay has passed.
        HandlerThread handlerThread = new HandlerThread("PimEnd");
        handlerThread.start();
        Handler pimEnd = new PimEndHandler(this, handlerThread.getLooper(), isSuccessful);
        // PimTaskListener passes 12000 ms, so the end handling runs 12 seconds after onEnd.
        pimEnd.sendMessageDelayed(pimEnd.obtainMessage(1), delayMillis);
    }

    public void cancelContactSync(int type) {
        NetdiskLog.debug("ContactSDKManager", "cancelContactSync");
        // The observer is unregistered even when the cancel below is then ignored.
        NetdiskService.sendUnregisterPimObserver(NetDiskApplication.getInstance());
        // After a type 0 sync has started, only type 7, which stopContactSync uses, gets through.
        // With syncType at -1 or any other value, every type reaches the client check.
        if (syncType == 0 && type != 7) {
            return;
        }
        // The client is asked to cancel only when one exists and ContactSyncState says a sync is
        // running.
        if (null != client && ContactSyncState.getInstance().isRunning()) {
            client.cancelContactSync();
        }
    }

    public void startAlarm() {
        Context context = NetDiskApplication.getInstance();
        if (context != null) {
            // startAlarm and stopAlarm build the same component and action. That is what lets
            // stopAlarm's PendingIntent match this one, because extras such as the token play no
            // part in PendingIntent matching.
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.setAction("com.baidu.netdisk.action.PIM_SYNC");
            String bduss = AccountUtils.getInstance().getBduss();
            NetdiskLog.debug("ContactSDKManager", "startAlarmService");
            intent.putExtra("com.baidu.netdisk.extras_budss", bduss);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Adds six hours to the current time. AlarmManager.RTC uses wall-clock time and does
            // not wake the device.
            calendar.add(Calendar.HOUR, 6);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Cancelling first keeps at most one pending alarm for this intent, so repeated calls
            // move the fire time later instead of stacking alarms.
            alarmManager.cancel(pendingIntent);
            alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    public void stopAlarm() {
        Context context = NetDiskApplication.getInstance().getApplicationContext();
        if (context != null) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.setAction("com.baidu.netdisk.action.PIM_SYNC");
            String bduss = AccountUtils.getInstance().getBduss();
            NetdiskLog.debug("ContactSDKManager", "stopAlarmService");
            intent.putExtra("com.baidu.netdisk.extras_budss", bduss);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Only removes the pending alarm; a sync that is already running is not touched.
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * 删除缓存，定时任务，同时不可再触发
     */
    public void stopContactSync() {
        // The order matters. The alarm goes first so nothing triggers a new sync. The cancel uses
        // type 7 so it gets past the syncType 0 guard. The client is dropped last so
        // cancelContactSync can still reach it.
        stopAlarm();
        cancelContactSync(7);
        resetClient();
    }
}
