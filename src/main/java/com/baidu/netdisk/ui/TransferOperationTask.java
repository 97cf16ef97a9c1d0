/*
 * Runs one bulk transfer action off the main thread, chosen by the first parameter: pause, stop or
 * resume uploads or downloads, or remove the checked tasks. Before the work starts, a waiting
 * dialog is shown and a static flag is set that makes TransferListHandler2 drop messages.
 * Afterwards the flag is cleared, the shown adapter is refreshed, a notification is sent and the
 * dialog is dismissed.
 */
package com.baidu.netdisk.ui;

import android.os.AsyncTask;

import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

class TransferOperationTask extends AsyncTask<Integer, Integer, Integer> {
    TransferOperationTask(TransferListActivity activity) {
        super();
        this.activity = activity;
    }
    
    /**
     * Read by both threads; the background work uses its list type and current adapter.
     */
    final TransferListActivity activity;
    
    @Override
    protected Integer doInBackground(Integer... params) {
        return runOperation(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onOperationFinished(result);
    }

    @Override
    protected void onPreExecute() {
        // Set on the main thread before doInBackground, so handler messages arriving during the
        // work are ignored.
        TransferListActivity.isMultiOperating = true;

        activity.showDialog(null, activity.mContext.getString(R.string.waiting));

        super.onPreExecute();
    }

    protected Integer runOperation(Integer[] params) {
        NetdiskLog.debug("TransferListActivity", "doInBackground Begin");
        // Only the first parameter is read; an unknown code does no work but is still returned.
        int _operation_type = params[0];
        switch (_operation_type) {
            case 100:
                TaskManager.getInstance().pauseUploadTasks();
                break;

            case 101:
                TaskManager.getInstance().pauseDownloadTasks();
                break;

            case 102:
                TaskManager.getInstance().stopUploadTasks();
                break;

            case 103:
                TaskManager.getInstance().stopDownloadTasks();
                break;

            case 104:
                // list type 0 is the upload list
                if (activity.mCurrentTaskListType == 0) {
                    TaskManager.getInstance().resumeAllUploads();
                } else{
                    TaskManager.getInstance().resumeAllDownloads();
                }
                break;

            case 105:
                // Either the adapter or its checked list may be null, and then nothing is removed.
                if (activity.getCurrentShowTaskAdapter() != null && activity.getCurrentShowTaskAdapter().getCheckedList() != null) {
                    TaskManager.getInstance().removeTasks(activity.getCurrentShowTaskAdapter().getCheckedList());
                }
                break;
        }

        NetdiskLog.debug("TransferListActivity", "doInBackground finish");
        // Returning the code lets onPostExecute tell a removal (105) from the other actions.
        return _operation_type;
    }

    protected void onOperationFinished(Integer result) {
        NetdiskLog.debug("TransferListActivity", "onPostExecute Begin");
        TransferListActivity.isMultiOperating = false;
        activity.getCurrentShowTaskAdapter().refreshAll();
        activity.sendMultiNotification();
        activity.dismissDialog();
        // Only after a removal does the list reload, the checked list and selection count reset,
        // and the screen leave edit mode.
        if (result == 105) {
            activity.updateTaskList();
            activity.getCurrentShowTaskAdapter().clearCheckedList();
            activity.mTitleManager.setEditModeSelectedNum(0);
            // The select button shows only while not every item is checked.
            activity.mTitleManager.setSelectBtnShowMode(activity.getCurrentShowTaskAdapter().isAllChecked() ? false : true);
            activity.onBack2NormalMode();
            ToastUtils.showToast(activity, R.string.delete_success);
        }
        super.onPostExecute(result);
        NetdiskLog.debug("TransferListActivity", "onPostExecute finish");
    }
}
