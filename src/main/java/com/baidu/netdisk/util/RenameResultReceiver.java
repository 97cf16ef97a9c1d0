/*
 * Relays a create-folder result: code 1 dismisses the helper's loading dialog if it is showing,
 * any other code switches the dialog back to normal mode, and both cases forward the code and
 * bundle to the helper's receiver.
 */
package com.baidu.netdisk.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Handles the result of a create-folder request and updates the loading dialog.
 */
class RenameResultReceiver extends ResultReceiver
{
    final CreateFolderHelper helper;


    RenameResultReceiver(CreateFolderHelper createfolderhelper, Handler handler)
    {
        super(handler);
        helper = createfolderhelper;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle bundle)
    {
        super.onReceiveResult(resultCode, bundle);
        if(1 == resultCode)
        {
            if(helper.loadingDialog.isShowing())
                helper.loadingDialog.dismiss();
        } else
        {
            helper.loadingDialog.switch2NormalMode();
        }
        // Runs for every result code, after the dialog has been updated.
        helper.resultReceiver.send(resultCode, bundle);
    }
}
