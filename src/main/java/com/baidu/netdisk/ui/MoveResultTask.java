/*
 * Waits in the background for a move to finish, then updates the list and reports failures. The
 * background step blocks on the activity's monitor unless loading already finished or the result
 * count matches the selection count. The UI step clears the selection, may return to edit mode,
 * re-checks each reported file in the list, and picks a dialog or toast from the error codes.
 */
package com.baidu.netdisk.ui;

import android.os.AsyncTask;
import android.os.Bundle;

import com.baidu.netdisk.io.model.filesystem.InfoResponse;
import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk.ui.manager.DialogBuilder;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;

/**
 * 异步等待移动完毕处理结果
 */
class MoveResultTask extends AsyncTask<Void, Object, Void>{

    final MyNetdiskMoveResultReceiver host;
    /**
     * InfoResponse entries, cast on read; the list needs at least one entry because the first is
     * read for the dialog text.
     */
    final ArrayList infos;
    final boolean editMode;
    final Bundle extras;

    MoveResultTask(MyNetdiskMoveResultReceiver host, ArrayList infos, boolean editMode, Bundle extras){
        this.host = host;
        this.infos = infos;
        this.editMode = editMode;
        this.extras = extras;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Holding the activity's lock is required for wait(), and keeping the check under the same
        // lock means a notify cannot slip in between the check and the wait.
        synchronized (host.activity) {
            if (host.activity.mIsMoveFinishLoad || infos.size() == host.activity.selectedItemPositions.size()) {
                return null;
            }
            try {
                // An interrupt is only logged; the task still proceeds to its UI step.
                host.activity.wait();
            } catch (InterruptedException e) {
                NetdiskLog.error("MyNetdiskActivity", "", e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result){
        super.onPostExecute(result);

        host.activity.dismissLoadingDialog();
        host.activity.selectedItemPositions.clear();
        host.activity.selectedItems.clear();
        if (editMode) {
            host.activity.cancel();
            host.activity.mListView.setIsRefreshable(false);
            host.activity.mPullRefreshGridView.setPullToRefreshEnabled(false);
            MainActivity activity = (MainActivity) host.activity.getParent();
            if (activity != null) {
                activity.hideTabs();
            }
            host.activity.changeListToEditMode();
        }
        StringBuilder files = new StringBuilder();
        // -9 outranks -8, while -11 overwrites any code and a later -9 or -8 overwrites -11; e.g.
        // errno -8, -11, -9 ends at -9, and -9 then -11 ends at -11.
        int rpcResultCode = 0;
        for (InfoResponse infoResponse : (ArrayList<InfoResponse>) infos) {
            if (-9 == infoResponse.errno) {
                rpcResultCode = -9;
            } else if (-8 == infoResponse.errno) {
                if (-9 != rpcResultCode) {
                    rpcResultCode = -8;
                }
            } else if (-11 == infoResponse.errno) {
                rpcResultCode = -11;
            }

            // A file is matched by server path; the checked index adds the header count, while the
            // selection lists store the raw adapter index. Only the first match counts.
            int beforeCursor = host.activity.mViewModeSwitcher.getHeaderViewsCount();
            int size = host.activity.mViewModeSwitcher.getCount();
            for (int j = 0; j < size; j++) {
                if (host.activity.mViewModeSwitcher.getItem(j).getString(FileSystemContract.Query.SERVER_PATH).equals(infoResponse.path)) {
                    host.activity.mViewModeSwitcher.setItemChecked(beforeCursor + j);
                    Integer position = j;
                    host.activity.selectedItems.add(position);
                    host.activity.selectedItemPositions.add(position);
                    break;
                }
            }
        }
        host.appendFileName(files, (InfoResponse)infos.get(0));
        host.activity.updateEditView();

        // Any other code, including the starting 0, shows only a generic failure toast.
        switch (rpcResultCode) {
            case -9:
                new DialogBuilder().showSimpleDialog(host.activity, host.activity.getString(R.string.move_failed_dialog_title),
                        host.activity.getString(R.string.move_failed_dialog_content_not_exist,
                        files.toString(), infos.size()), host.activity.getString(R.string.ok)).show();
                break;
            case -8:
                new DialogBuilder().showSimpleDialog(host.activity, host.activity.getString(R.string.move_failed_dialog_title),
                        host.activity.getString(R.string.move_failed_dialog_content_exist,
                        files.toString(), infos.size()), host.activity.getString(R.string.ok)).show();
                break;
            case -11:
                String path = extras.getString("com.baidu.netdisk.EXTRA_DEST");
                new DialogBuilder().showSimpleDialog(host.activity, host.activity.getString(R.string.move_failed_dialog_title),
                        host.activity.getString(R.string.move_failed_dialog_content_parent_not_exist,
                                path, infos.size()), host.activity.getString(R.string.ok)).show();
                break;
            default:
                ToastUtils.showToast(host.activity.getApplicationContext(), R.string.move_failed);
                break;
        }
    }
}
