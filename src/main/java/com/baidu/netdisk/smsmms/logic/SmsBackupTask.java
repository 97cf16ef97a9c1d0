/*
 * Runs one SMS backup through PimSmsManager and relays the PIM listener callbacks as result codes.
 * A task is automatic (state 0) or manual (state 1). In both modes the manager receiver gets the
 * start, cancel and end codes, while only a manual task also sends progress and detailed results
 * to its second receiver. start goes through the current State: StartState switches to the running
 * state and calls execute, which configures an SMS-only backup with this task as the listener.
 */
package com.baidu.netdisk.smsmms.logic;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.baidu.netdisk.smsmms.logic.task.SmsTask;
import com.baidu.netdisk.util.DailyActiveManager;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.pim.IPimTaskListener;
import com.baidu.pim.PimEndBean;
import com.baidu.pim.PimMessageEndBean;
import com.baidu.pim.PimMsgResultBean;
import com.baidu.pim.PimProgressBean;

public class SmsBackupTask extends SmsTask implements IPimTaskListener {
    private Context context;

    private PimSmsManager pimManager;

    private ResultReceiver resultReceiver;

    private ResultReceiver progressReceiver;

    // automatic backup (state 0)
    public SmsBackupTask(Context context, ResultReceiver receiver) {
        super.initState();
        this.context = context;
        this.resultReceiver = receiver;
        this.state = 0;
    }

    // manual backup with progress reporting (state 1)
    public SmsBackupTask(Context context, ResultReceiver receiver, ResultReceiver pReceiver) {
        super.initState();
        this.context = context;
        this.resultReceiver = receiver;
        this.progressReceiver = pReceiver;
        this.state = 1;
    }

    @Override
    public void onCancel(String s) {
        // A manual task reports a cancel only to its progress receiver, so the manager receiver,
        // which notifies the registered callbacks, hears of a cancel only from an automatic task.
        if (state == 1) {
            progressReceiver.send(101, null);
        } else {
            resultReceiver.send(101, null);
        }
    }

    @Override
    public void onEnd(PimEndBean pimEndBean) {
        if (pimEndBean instanceof PimMessageEndBean) {
            PimMessageEndBean bean = (PimMessageEndBean) pimEndBean;
            int statusCode = bean.getStatusCode();
            NetdiskLog.d("SmsBackupTask", "sms backup end " + statusCode + " " + bean.getStatusMessage());
            PimMsgResultBean resultBean = bean.getResultBean();
            // SMS and MMS counts are added together; for example, 40 SMS and 2 MMS successes give
            // sucCount 42.
            int sucCount = resultBean.getTotalSmsSucCount() + resultBean.getTotalMmsSucCount();
            int failCount = resultBean.getTotalSmsFailCount() + resultBean.getTotalMmsFailCount();
            NetdiskStatisticsLog.addNumber("sms_mms_backup_success_num", sucCount);
            NetdiskStatisticsLog.addNumber("sms_mms_backup_failed_num", failCount);
            Bundle data = new Bundle();
            data.putInt("backup_success", sucCount);
            data.putInt("backup_fail", failCount);
            data.putInt("backup_state_code", statusCode);
            if (state == 1) {
                progressReceiver.send(106, data);
            }
            logBackupResult(context, state, sucCount, failCount);
            if (state == 0) {
                NetdiskStatisticsLog.logAutoBackupResult(sucCount, failCount);
            }else{
            NetdiskStatisticsLog.logManualBackupResult(sucCount, failCount);
            }
            DailyActiveManager.reportBackgroundSms(sucCount+failCount);
            // The backup time is recorded only when at least one message succeeded, so a run in
            // which everything failed keeps the previous time.
            if (sucCount > 0) {
                SmsBackupPrefs.setBackupTime(System.currentTimeMillis());
            }
        }
        // Sent even when the end bean is not a PimMessageEndBean, so the manager always drops the
        // finished task from its queue.
        resultReceiver.send(106, null);
        currentState.execute();
    }

    @Override
    public void onError(int i, String s) {
        // Puts the task back in its StartState, whose execute is empty, so the execute call below
        // has no effect after an error.
        setCurrentState(getStartStateHolder());
        if (state == 1) {
            progressReceiver.send(102, null);
        }
        resultReceiver.send(106, null);
        currentState.execute();
    }

    @Override
    public void onProgress(PimProgressBean pimProgressBean) {
        if (state == 1) {
            Bundle data = new Bundle();
            data.putInt("backup_progress", pimProgressBean.getProgress());
            progressReceiver.send(105, data);
        }
    }

    @Override
    public void onStart() {
        if (state == 1) {
            progressReceiver.send(104, null);
        }
        resultReceiver.send(104, null);
    }

    @Override
    public void start() {
        currentState.start();
    }

    @Override
    public void cancel() {
        currentState.cancel();
    }

    @Override
    public void execute() {
        pimManager = PimSmsManager.getInstance(context);
        // Always backs up SMS only and saves that choice, whatever was chosen before.
        pimManager.configBackup(true, false);
        SmsBackupPrefs.setChooseTypes(true, false);
        pimManager.startBackup(this);
    }

    @Override
    public void stop() {
        // Relies on the pimManager that execute sets.
        pimManager.cancelBackup();
    }
}
