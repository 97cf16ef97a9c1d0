/*
 * Main-thread handler for task events that holds TaskManager weakly and drops every message once
 * the manager is gone or initializing. Codes 100 to 104 can restart the network monitor and feed a
 * request to a lazily started DialogThread; code 403 broadcasts an account-error intent and shows
 * a toast.
 */
package com.baidu.netdisk.task;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.ui.TransferListActivity;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

import java.lang.ref.WeakReference;

class TaskHandler extends Handler {
    private WeakReference<TaskManager> taskManagerRef;

    public TaskHandler(TaskManager taskManager) {
        this.taskManagerRef = new WeakReference<TaskManager>(taskManager);
    }

    @Override
    public void handleMessage(final Message message) {
        final TaskManager taskManager = this.taskManagerRef.get();
        // Batch runnables set initializing while they hold the BatchLock, so per-file events are
        // dropped then; their closing broadcast is sent after the flag is cleared and gets
        // through.
        if (taskManager == null || taskManager.isInitializing()) {
            return;
        }

        switch (message.what) {
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
                // Codes 100 and 102 give type 0, 101 and 103 give type 1, and 104 stays -1.
                int type = -1;
                if (message.what == 100 || message.what == 102) {
                    type = 0;
                } 
                else if (message.what == 101 || message.what == 103) {
                    type = 1;
                }

                if (message.what == 102 || message.what == 104) {
                    // The monitor restart runs only for codes 102 and 104 carrying arg2 110.
                    if (message.arg2 == 110) {
                        NetdiskLog.verbose("TaskManager", "upload success refresh homepage");
                        if (taskManager.networkMonitor != null) {
                            taskManager.networkMonitor.stop();
                            taskManager.networkMonitor.start();
                        }
                    }
                }

                if (!TransferListActivity.isMultiOperating
                        && message.what != 105
                        && message.what != 104) {
                    
                    if (taskManager.taskStore == null) {
                        taskManager.taskStore = new DialogThread(taskManager);
                        taskManager.taskStore.start();
                    }
                    
                    // arg1 is passed as the task id; -5 suppresses the update, while the -1 from
                    // batch broadcasts still triggers one.
                    if (message.arg1 != -5) {
                        // notify must be called while holding the thread's monitor, which is also
                        // what DialogThread waits on.
                        synchronized (taskManager.taskStore) {
                            taskManager.taskStore.setTypeAndTaskId(type, message.arg1);
                            taskManager.taskStore.notify();
                        }
                    }
                }
                break;
            case 403:
                final Intent intent = new Intent();
                intent.setAction("com.baidu.netdisk.sendtaskid");
                intent.putExtra("action", "accounterror");
                TaskManager.appContext.sendBroadcast(intent);
                ToastUtils.showToast(TaskManager.appContext, R.string.account_error_toast);
                break;
        }

        super.handleMessage(message);
    }
}
