/*
 * Wraps one PimClient per process, built from the current account's BDUSS and uid, and turns
 * backup and restore requests into PimConfig objects for it. configBackup must run before
 * startBackup, because the chosen config is kept in the pimConfig field and startBackup does
 * nothing while that field is null. Cloud and local message counts are read on demand. The cloud
 * count is cached in SmsBackupPrefs, so a failed query still yields the last known value.
 */
package com.baidu.netdisk.smsmms.logic;

import android.content.Context;

import com.baidu.common.ModuleManager;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.pim.IPimTaskListener;
import com.baidu.pim.PimClient;
import com.baidu.pim.PimConfig;
import com.baidu.pim.PimDeviceListBean;
import com.baidu.pim.PimMsgCountBean;
import com.baidu.pim.smsmms.business.IMessage;
import com.baidu.pim.smsmms.business.impl.MessageImpl;

public class PimSmsManager {
    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully built
     * manager.
     */
    private static volatile PimSmsManager sInstance = null;

    private PimClient pimClient = null;

    /**
     * Null until configBackup picks a message type, and null again when neither type is chosen.
     */
    private PimConfig pimConfig = null;

    static {
        // Runs once when the class loads, before any instance exists, so the
        // newModule(IMessage.class) call in getLocalSmsCount can find an implementation.
        ModuleManager.getInstance().registerClass(IMessage.class, MessageImpl.class, true);
    }

    public static PimSmsManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PimSmsManager.class) {
                if (sInstance == null) {
                    sInstance = new PimSmsManager(context);
                }
            }
        }
        return sInstance;
    }

    public static void resetInstance() {
        // The next getInstance call then builds a fresh PimClient with whatever account is logged
        // in at that time.
        sInstance = null;
    }

    private PimSmsManager(final Context context) {
        // With BDUSS authentication the client also gets an app id and the app version code;
        // otherwise only BDUSS, uid and context are passed.
        if (AccountUtils.AuthType.BDUSS == AccountUtils.authType) {
            pimClient = new PimClient(AccountUtils.getInstance().getBduss(), "YOUR_PIM_APP_ID", AppConfig.versionCode, AccountUtils.getInstance().getUid(), context);
        } else {
            pimClient = new PimClient(AccountUtils.getInstance().getBduss(), AccountUtils.getInstance().getUid(), context);
        }

    }

    public void configBackup(boolean isBackupSms, boolean isBackupMms) {
        // Every choice uses incremental mode; choosing both types logs no statistics counter,
        // while choosing a single type logs one.
        if (isBackupSms && isBackupMms) {
            pimConfig = PimConfig.makeBackupConfig(PimConfig.MessageType.MessageType_SMSAndMMS, PimConfig.MessageBackupMode.MessageBackupMode_Increment);
        } else {
            if (isBackupSms) {
                NetdiskStatisticsLog.addCount("choose_backup_sms");
                pimConfig = PimConfig.makeBackupConfig(PimConfig.MessageType.MessageType_SMS, PimConfig.MessageBackupMode.MessageBackupMode_Increment);
            } else if (isBackupMms) {
                NetdiskStatisticsLog.addCount("choose_backup_mms");
                pimConfig = PimConfig.makeBackupConfig(PimConfig.MessageType.MessageType_MMS, PimConfig.MessageBackupMode.MessageBackupMode_Increment);
            } else {
                pimConfig = null;
            }
        }
    }

    public void startBackup(IPimTaskListener listener) {
        // Both an earlier configBackup and a listener are required; otherwise the call returns
        // silently and the listener never hears back.
        if (pimConfig != null && listener != null) {
            pimClient.startMsgBackup(listener, pimConfig);
        }
    }

    public void cancelBackup() {
        pimClient.cancelMsgBackup();
    }

    public PimDeviceListBean getCloudDevices() {
        return pimClient.getCloudDeviceList();
    }

    public int getCloudSmsCount() {
        PimMsgCountBean cloudMsgBean = pimClient.getCloudMsgCount();
        int records = 0;
        // Error code 0 means the server answered, so the count is cached and returned; any other
        // code returns the cached count, which is 0 if none was ever saved, and both paths narrow
        // the long to int.
        if (cloudMsgBean.getErrorCode() == 0) {
            long count = cloudMsgBean.getWebMsgCount();
            SmsBackupPrefs.setCloudCount(count);
            records = (int) count;
        } else {
            // fall back to the last count cached locally
            records = (int) SmsBackupPrefs.getCloudCount();
        }
        return records;
    }

    public int getLocalSmsCount() {
        long count = 0;
        // A new IMessage module is created on each call, and only SMS is counted, not MMS.
        IMessage message = ModuleManager.getInstance().newModule(IMessage.class);
        count = message.getMessageCount(IMessage.MsgType.TypeSMS, -1L, -1L);
        return (int) count;
    }

    public void startRestore(IPimTaskListener listener, boolean isAllDevice, String deviceId) {
        PimConfig config;
        // isAllDevice true selects incremental restore and false selects per-device restore;
        // deviceId is passed in both cases, and SMS is the only type restored.
        if (isAllDevice) {
            config = PimConfig.makeRestoreConfig(PimConfig.MessageType.MessageType_SMS, PimConfig.MessageRestoreMode.MessageRestoreMode_Increment, deviceId);
            NetdiskStatisticsLog.addCount("use_sms_mms_restore_all");
            pimClient.startMsgRestore(listener, config);
        } else {
            config = PimConfig.makeRestoreConfig(PimConfig.MessageType.MessageType_SMS, PimConfig.MessageRestoreMode.MessageRestoreMode_Device, deviceId);
            NetdiskStatisticsLog.addCount("use_sms_mms_restore_device");
            pimClient.startMsgRestore(listener, config);
        }
    }

    public void cancelRestore() {
        pimClient.cancelMsgRestore();
    }

    public int getBatchSize(Context context) {
        // Returns a fixed 2000 whatever context is passed.
        return 2000;
    }
}
