/*
 * Runs one SMS restore for the mode and device chosen through setRestoreOptions, using the same
 * State classes as the backup task. The manager queues this task without starting it;
 * configRestore then sets the options and calls start, which reaches execute through StartState.
 * Listener callbacks go to the caller receiver as progress and results, and the manager receiver
 * hears only of a normal end, so that it can drop the task.
 */
package com.baidu.netdisk.smsmms.logic.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.baidu.netdisk.smsmms.logic.PimSmsManager;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.pim.IPimTaskListener;
import com.baidu.pim.PimDeviceListBean;
import com.baidu.pim.PimEndBean;
import com.baidu.pim.PimMessageEndBean;
import com.baidu.pim.PimMsgResultBean;
import com.baidu.pim.PimProgressBean;

public class SmsRestoreTask extends SmsTask implements IPimTaskListener {

    private boolean incremental;

    private String deviceId;

    /**
     * These package-private fields are read by DeviceListTask.
     */
    PimSmsManager pimManager;

    ResultReceiver managerReceiver;

    /**
     * An AsyncTask can be executed only once, so this instance serves a single device-list query
     * per restore task.
     */
    AsyncTask<PimDeviceListBean, PimDeviceListBean, PimDeviceListBean> task = new DeviceListTask(this);

    ResultReceiver callerReceiver;

    private Context context;

    public SmsRestoreTask(Context context, ResultReceiver managerReceiver, ResultReceiver callerReceiver) {
        super.initState();
        this.context = context;
        this.managerReceiver = managerReceiver;
        pimManager = PimSmsManager.getInstance(this.context);
        this.callerReceiver = callerReceiver;
        // State 2 marks a restore, and logBackupResult receives it as its code.
        this.state = 2;
    }

    @Override
    public void onCancel(String s) {
        callerReceiver.send(109, null);
    }

    @Override
    public void onEnd(PimEndBean pimEndBean) {
        // Cast without a type check, unlike in the backup task, so a PimEndBean of any other
        // subtype throws ClassCastException here.
        PimMessageEndBean endBean = (PimMessageEndBean) pimEndBean;
        int statusCode = endBean.getStatusCode();
        NetdiskLog.d("SmsRestoreTask", "sms restore end :" + statusCode + " " + endBean.getStatusMessage());
        PimMsgResultBean bean = endBean.getResultBean();
        // Only SMS counts are read, matching the SMS-only restore config that PimSmsManager
        // builds.
        int sucCount = bean.getTotalSmsSucCount();
        int failCount = bean.getTotalSmsFailCount();

        NetdiskStatisticsLog.addNumber("sms_mms_restore_success_num", sucCount);
        NetdiskStatisticsLog.addNumber("sms_mms_restore_failed_num", failCount);

        Bundle data = new Bundle();
        data.putInt("restore_success", sucCount);
        data.putInt("restore_fail", failCount);
        data.putInt("restore_state_code", statusCode);

        callerReceiver.send(114, data);
        managerReceiver.send(114, null);
        logBackupResult(context, state, sucCount, failCount);
        currentState.execute();
    }

    @Override
    public void onError(int i, String s) {
        callerReceiver.send(110, null);
        currentState.execute();
    }

    @Override
    public void onProgress(PimProgressBean pimProgressBean) {
        Bundle data = new Bundle();
        data.putInt("restore_progress", pimProgressBean.getProgress());
        callerReceiver.send(113, data);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void start() {
        currentState.start();
    }

    public void setRestoreOptions(boolean incremental, String deviceId) {
        // The flag reaches PimSmsManager.startRestore as isAllDevice: true selects incremental
        // restore, and false restores only the given device.
        this.incremental = incremental;
        this.deviceId = deviceId;
    }

    @Override
    public void cancel() {
        currentState.cancel();
    }

    @Override
    public void execute() {
        pimManager.startRestore(this, incremental, deviceId);
    }

    @Override
    public void stop() {
        pimManager.cancelRestore();
    }
}
