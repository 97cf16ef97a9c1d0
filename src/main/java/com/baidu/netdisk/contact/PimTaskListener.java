/*
 * Receives the contact client's callbacks for one sync run and turns them into state changes,
 * statistics and follow-up scheduling on the owning ContactSDKManager. onStart marks the shared
 * state as running, and onError records whether a real failure happened. onEnd counts a success,
 * logs the results, schedules the end handling 12 seconds later and resets the error flag for the
 * next run.
 */
package com.baidu.netdisk.contact;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.util.DailyActiveManager;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.pimcontact.IPimTaskListener;
import com.baidu.pimcontact.PimProgressBean;
import com.baidu.pimcontact.contact.business.worker.SyncResults;

class PimTaskListener implements IPimTaskListener {
    /**
     * Set by onError and read in onEnd within one run, then reset in onEnd so the shared listener
     * starts the next run clean.
     */
    boolean hasError;
    final ContactSDKManager owner;

    PimTaskListener(ContactSDKManager owner) {
        this.owner = owner;
        hasError = false;
    }

    @Override
    public void onStart() {
        ContactSyncState.getInstance().markStarted();
        NetdiskLog.debug("ContactSDKManager", "pim contact sync onStart");
    }

    @Override
    public void onProgress(PimProgressBean progress) {
        NetdiskLog.debug("ContactSDKManager", "pim contact sync onProgress " + progress.getProgress());
    }

    @Override
    public void onError(int errorCode, String msg) {
        NetdiskLog.debug("ContactSDKManager", "pim contact sync onError " + msg + " errorCode is " + errorCode);
        // Code 60003 is not counted as a failure; instead, with the config switch on, the six-hour
        // alarm is re-armed. Every code, 60003 included, still goes on to handleErrorCode.
        if (errorCode != 60003) {
            hasError = true;
        } else {
            if (ConfigStore2.getBoolean("config_address", false)) {
                ContactSDKManager.getInstance().startAlarm();
            }
        }
        owner.handleErrorCode(errorCode);
    }

    @Override
    public void onEnd(SyncResults results) {
        NetdiskLog.debug("ContactSDKManager", "pim contact sync onEnd is error? " + hasError);
        if (!hasError) {
            NetdiskStatisticsLog.addCount("pim_success_all");
        }

        owner.logSyncResults(results);

        if (results.active) {
            NetdiskLog.debug("ContactSDKManager", " pim active report!!!");
            DailyActiveManager.reportBackgroundPim(1);
        }

        // The success flag is read before hasError is cleared on the next line; with the two lines
        // swapped, every run would be reported as successful.
        owner.scheduleSyncEnd(hasError ? false : true, 12000L);
        hasError = false;

        // 开关打开时，同步结束后重新注册PIM observer
        if (ConfigStore2.getBoolean("config_address", false)) {
            NetdiskService.sendRegisterPimObserver(NetDiskApplication.getInstance());
        }
    }

    @Override
    public void onCancel(String msg) {
        ContactSyncState.getInstance().cancelSync();
        NetdiskLog.debug("ContactSDKManager", "onCancel " + msg);
    }
}
