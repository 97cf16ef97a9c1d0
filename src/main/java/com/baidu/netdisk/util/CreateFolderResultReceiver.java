/*
 * Receives the result of a create-folder request on the handler's thread. It closes the helper's
 * loading dialog, shows a toast chosen by the result code and error, and then passes the same code
 * and bundle on to the helper's own resultReceiver, if it has one.
 */
package com.baidu.netdisk.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.account.AccountErrorCode;
import com.baidu.netdisk.io.NetdiskErrorCode;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk_ss.R;

/**
 * Handles the result of a create-folder request.
 */
class CreateFolderResultReceiver extends ResultReceiver
{
    final CreateFolderHelper helper;


    CreateFolderResultReceiver(CreateFolderHelper createfolderhelper, Handler handler)
    {
        super(handler);
        helper = createfolderhelper;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle bundle)
    {
        super.onReceiveResult(resultCode, bundle);
        // The dialog is closed before the switch, so it closes for every result code, including
        // codes the switch ignores.
        if(helper.loadingDialog != null && helper.loadingDialog.isShowing())
            helper.loadingDialog.dismiss();
        NetdiskLog.debug("CreateFolderHelper", (new StringBuilder()).append(" create foleder back resultCode=").append(resultCode).toString());
        switch(resultCode)
        {
        case 1: // '\001'
            // Code 1 means success; the helper records it before the toast appears.
            helper.recordCreateFolderSuccess();
            ToastUtils.showToastById(R.string.create_folder_suc);
            break;

        case 2: // '\002'
            // Code 2 means failure; without an error extra, or with an error not listed below, the
            // network-exception toast is shown.
            if(bundle.containsKey("com.baidu.netdisk.EXTRA_ERROR"))
            {
                switch(bundle.getInt("com.baidu.netdisk.EXTRA_ERROR"))
                {
                case NetdiskErrorCode.ERRNO_FILE_EXIST:
                    ToastUtils.showToastById(R.string.create_folder_exist);
                    break;

                case -7: // fffffff9
                    ToastUtils.showToastById(R.string.folder_name_illegal);
                    break;

                case 102: // 'f'
                    ToastUtils.showToastById(R.string.create_special_folder_failed);
                    break;

                // An invalid BDUSS shows no toast here; message 502 is dispatched with that error
                // and 10000 instead.
                case AccountErrorCode.ERROR_BDUSS_INVALID:
                    MessageDispatcher.sendMessage(502, AccountErrorCode.ERROR_BDUSS_INVALID, 10000);
                    break;

                default:
                    ToastUtils.showToastById(R.string.create_folder_network_exception);
                    break;
                }
            } else
            {
                ToastUtils.showToastById(R.string.create_folder_network_exception);
            }
            break;

        case 3: // '\003'
            // Code 3 shows a toast only when the result names a directory-list action; any other
            // code-3 result passes silently.
            if(FileSystemServiceHelper.isGetDirectoryFileListAction(bundle.getString("com.baidu.netdisk.EXTRA_RESULT")))
                ToastUtils.showToastById(R.string.is_refreshing_try_later);
            break;
        }
        // Forwarding follows the local handling for every code, so callers see each result after
        // the dialog has been closed.
        if(helper.resultReceiver != null)
            helper.resultReceiver.send(resultCode, bundle);
    }
}
