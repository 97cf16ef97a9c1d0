/*
 * Turns messages from ClearCompletedTasksTask into view updates on the handler's thread, reaching
 * the presenter through WeakHandler. Message 3 starts progress indicator 3, message 4 shows the
 * cleared-all success text, and other codes are ignored.
 */
package com.baidu.netdisk.ui.presenter;

import android.os.Message;

import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.WeakHandler;
import com.baidu.netdisk_ss.R;

class PresenterHandler extends WeakHandler<OfflineResourcesPresenter> {

    public PresenterHandler(OfflineResourcesPresenter presenter) {
        super(presenter);
    }

    @Override
    protected void onTargetMessage(OfflineResourcesPresenter presenter, Message msg) {
        switch (msg.what) {
            case 3:
                presenter.view.startProgress(3);
                break;
            case 4:
                NetdiskLog.debug("OfflineResourcesPresenter", "delete transfer task complete");
                presenter.view.showSuccess(presenter.view.getContext().getString(R.string.already_clear_all));
                break;
            default:
                break;
        }
    }
}
