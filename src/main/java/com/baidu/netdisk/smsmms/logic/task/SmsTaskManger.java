/*
 * Queues SMS backup and restore tasks in the shared SmsActionList and adds a task only when that
 * queue is empty, so each start method first checks the queue size. Tasks report to the manager's
 * own ResultReceiver, which removes the head when a task finishes and forwards start, cancel and
 * backup-finished events to the registered ISmsBackupCallback listeners. Automatic backups come
 * from SmsObserverHandler, while manual backups and restores come from callers that pass their own
 * receiver. startRestore only queues a restore; configRestore starts it later.
 */
package com.baidu.netdisk.smsmms.logic.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.smsmms.logic.PimSmsManager;
import com.baidu.netdisk.smsmms.logic.SmsBackupTask;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetworkUtils;

import java.util.ArrayList;

public class SmsTaskManger {

    private static volatile SmsTaskManger instance;

    private Context context;

    private PimSmsManager pimManager = null;

    private ArrayList<ISmsBackupCallback> callbacks;

    private static final Integer lock = new Integer(0);

    /**
     * Created with the no-argument Handler, so results arrive on the looper of the thread that
     * first built the singleton, and that thread must have a looper.
     */
    private ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            switch (resultCode) {
                case 101:
                    // cancelled
                    notifyCallbacks(101);
                    break;
                case 104:
                    // started
                    notifyCallbacks(104);
                    break;
                // A finished backup, including one that ended in error, is removed from the head
                // so that the next start request sees an empty queue.
                case 106:
                    // backup finished
                    actionList.removeAt(0);
                    notifyCallbacks(106);
                    break;
                // DeviceListTask sends this when the cloud holds no messages, so the queued
                // restore is dropped before it ever starts.
                case 111:
                    // no restorable data in the cloud
                    actionList.removeAt(0);
                    break;
                case 114:
                    // restore finished
                    actionList.removeAt(0);
                    break;
                default:
                    break;
            }
        }
    };

    SmsActionList actionList = SmsActionList.getInstance();

    private SmsTaskManger(Context ctx) {
        this.context = ctx;
        callbacks = new ArrayList<ISmsBackupCallback>();
    }

    public static SmsTaskManger getInstance() {
        if (instance == null) {
            synchronized (SmsTaskManger.class) {
                if (instance == null) {
                    // Uses the application context, so the singleton holds no activity.
                    instance = new SmsTaskManger(NetDiskApplication.instance);
                }
            }
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    private boolean isAvailable(Context context) {
        // Backup work needs a context, a logged-in account and SMS backup enabled in settings.
        return context != null && AccountUtils.getInstance().isLogin() && NetDiskUtils.isSmsBackupChecked();
    }

	private void notifyCallbacks(int event){
		// Uses the same lock as addCallback and removeCallback, so no other thread changes the
		// list during the loop.
		synchronized (lock) {
        	if(!callbacks.isEmpty()){
        		for (int i=0;i<callbacks.size();i++) {
        			ISmsBackupCallback callback = callbacks.get(i);
        			if(callback!=null){
	        			callback.onResult(event);
        			}
				}
        	}
		}
    }
    
    public void addCallback(ISmsBackupCallback callback) {
    	synchronized (lock) {
    		if (callback != null) {
                callbacks.add(callback);
            }
		}
    }
	
    public void removeCallback(ISmsBackupCallback callback){
    	synchronized (lock) {
    		if(callback!=null && callbacks.contains(callback)){
    			callbacks.remove(callback);
    		}
		}
    }
    
    public void cancelPendingBackup() {
        if (!isAvailable(context)) {
            return;
        }
        if (actionList != null && actionList.size() > 0) {
            SmsTask task = actionList.get(0);
            // Only an automatic backup that is already running is cancelled; a manual backup, a
            // restore, or a task still in its StartState is left alone.
            if (task.getState() == 0 && task.getCurrentState() == task.getStartState()) {
                task.cancel();
            }
        }
    }

    public synchronized void startManualBackup(ResultReceiver receiver) {
        if (pimManager == null) {
            pimManager = PimSmsManager.getInstance(context);
        }
        if (actionList.size() == 0) {
            // Nothing is queued when the device holds no SMS; the caller gets code 103 instead.
            if (pimManager.getLocalSmsCount() == 0) {
                receiver.send(103, null);
            } else {
                SmsTask task = new SmsBackupTask(context, resultReceiver, receiver);
                actionList.add(task);
                task.start();
            }
        } else if (actionList.size() == 1) {
            notifyState(receiver, actionList.get(0));
        }
    }

    public void cancelCurrent() {
        NetdiskLog.d("SmsTaskManger", "mSmsActionList size is " + actionList.size());
        if (actionList != null && actionList.size() > 0) {
            SmsTask task = actionList.get(0);
            task.cancel();
        }
    }

    private void notifyState(ResultReceiver receiver, SmsTask task) {
        if (task instanceof SmsBackupTask && task.getState() == 0) {
            if (task.getCurrentState() == task.getReadyState()) {
                // Sends 119 when the automatic backup is in its ReadyState and 118 when it is
                // running; any other state sends nothing.
                receiver.send(119, null);
            } else if (task.getCurrentState() == task.getStartState()) {
                receiver.send(118, null);
            }
        }
    }

    public synchronized void startAutoBackup() {
        // An automatic backup also needs Wi-Fi, and a request made while a task is queued is
        // dropped.
        if (isAvailable(this.context) && NetworkUtils.isWifiConnected(context)) {
            if (pimManager == null) {
                pimManager = PimSmsManager.getInstance(context);
            }
            if (actionList.size() == 0) {
                SmsTask task = new SmsBackupTask(context, resultReceiver);
                actionList.add(task);
                task.start();
                NetdiskLog.d("SmsTaskManger", "开始短信备份");
            } else if (actionList.size() == 1) {

            }
        }
    }

    /**
     * The head must be a SmsRestoreTask, as queued by startRestore, or the cast throws. Options
     * are set before start because start runs execute at once.
     */
    public void configRestore(boolean restoreAllOfDevices, String deviceId) {
        if (actionList.size() > 0) {
            SmsRestoreTask currentTask = (SmsRestoreTask) actionList.get(0);
            currentTask.setRestoreOptions(restoreAllOfDevices, deviceId);
            currentTask.start();
        }
    }

    public synchronized boolean startRestore(ResultReceiver receiver) {
        boolean isStarted = false;
        // Returns true only when a new restore task was queued; that task does not start until
        // configRestore runs.
        if (actionList.size() == 1) {
            notifyState(receiver, actionList.get(0));
        } else if (actionList.size() == 0) {
            SmsRestoreTask task = new SmsRestoreTask(context, resultReceiver, receiver);
            actionList.add(task);
            isStarted = true;
        }
        return isStarted;
    }

    public void clearCurrentAction() {
        actionList.removeAt(0);
    }

    /**
     * Cancels the task at the head and drops it, so that the queue is empty for the next account
     * (used on logout, before resetInstance).
     */
    public void release() {
        cancelCurrent();
        clearCurrentAction();
    }

    public static interface ISmsBackupCallback {
        void onResult(int event);
    }
}
