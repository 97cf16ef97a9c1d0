/*
 * Clears completed offline tasks on a background thread when started with argument 1; any other
 * argument returns unchanged and does nothing. It gathers two id lists: completed rows whose
 * task_type is not 1001, read directly through the content resolver, and completed ids from the
 * presenter's resources helper. Only a non-empty helper list leads to work: type-1001 rows are
 * deleted locally, then the handler gets message 4 if nothing else is left, or message 3 followed
 * by a remote delete of the remaining ids reported to the presenter's deleteReceiver.
 */
package com.baidu.netdisk.ui.presenter;

import android.database.Cursor;
import android.os.AsyncTask;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.model.resources.OfflineResourceEnum;
import com.baidu.netdisk.provider.resources.OfflineResourceUri;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.CollectionUtils;
import com.baidu.netdisk.util.NetdiskLog;

import java.util.ArrayList;

/**
 * 清空所有下载完成任务
 *
 */
class ClearCompletedTasksTask extends AsyncTask<Integer, Void, Integer> {

    /**
     * Supplies view context, resources helper, handler and delete receiver; when it is null,
     * doInBackground returns null without touching anything.
     */
    private OfflineResourcesPresenter presenter;

    public ClearCompletedTasksTask(OfflineResourcesPresenter offlineResourcesPresenter) {
        this.presenter = offlineResourcesPresenter;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        if (presenter == null) {
            return null;
        }
        // Only params[0] is read, and it must be non-null because unboxing it with intValue would
        // throw.
        switch (params[0].intValue()) {
            case 1:
                ArrayList<String> completedTaskIds = queryCompletedTaskIds();
                ArrayList<String> servedByHttpTaskIds =
                        presenter.resourcesHelper.queryTaskIdsByStatus(presenter.view.getContext(), OfflineResourceEnum.DOWNLOAD_COMPLETE);
                NetdiskLog.debug("OfflineResourcesPresenter", "id size=" + completedTaskIds.size());
                // A non-empty helper list is the only gate, so with no helper ids nothing is
                // deleted even when completedTaskIds has entries.
                if (CollectionUtils.isNotEmpty(servedByHttpTaskIds)) {
                    presenter.resourcesHelper.deleteOfflineResourcesByType(
                            presenter.view.getContext(),
                            1001);
                    // 没有task_type不为1001的已完成任务时，不需要调用网盘的接口
                    if (CollectionUtils.isEmpty(completedTaskIds)) {
                        NetdiskLog.debug("OfflineResourcesPresenter", "clear transfer task compelte clear");
                        // Message 4 makes PresenterHandler show the cleared-all text; no progress
                        // indicator is started because no remote call follows.
                        presenter.handler.sendEmptyMessage(4);
                        return params[0].intValue();
                    }
                    // Message 3 starts the progress indicator before the remote delete is
                    // requested.
                    presenter.handler.sendEmptyMessage(3);
                    FileSystemServiceHelper.deleteRestTasks(
                            presenter.view.getContext(),
                            presenter.deleteReceiver,
                            completedTaskIds);
                    NetdiskLog.debug("OfflineResourcesPresenter", "clear complete task");
                }
                break;
            default:
                break;
        }

        return params[0].intValue();
    }

    // 获取数据库中所有下载完成，且task_type不为1001的任务ID
    private ArrayList<String> queryCompletedTaskIds() {
        // Both the status value and 1001 are passed as string selection arguments for the two
        // placeholders.
        Cursor cursor = presenter.view.getContext().getContentResolver().query(
                OfflineResourceUri.buildUri(AccountUtils.getInstance().getBduss()), new String[]{"task_id"},
                "status=? AND task_type <>?",
                new String[]{String.valueOf(OfflineResourceEnum.DOWNLOAD_COMPLETE.getValue()),
                        String.valueOf(1001)}, null);
        // With a null cursor the list stays empty, which the caller treats as nothing to delete
        // remotely.
        ArrayList<String> tasks = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String taskId = cursor.getString(cursor.getColumnIndex("task_id"));
                NetdiskLog.debug("OfflineResourcesPresenter", "taskId=" + taskId);
                tasks.add(taskId);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return tasks;
    }

    @Override
    protected void onPostExecute(Integer loaderId) {
        if (presenter.view.isDestroying()) {
            return;

        }
    }
}
