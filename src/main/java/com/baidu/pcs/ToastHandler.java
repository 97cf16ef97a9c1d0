/*
 * Shows the registration outcome as a long toast in the manager's context. msg.what is matched
 * against UserInfoClient's SUCCESS_CODE and REGISTERED_BEFORE_CODE, and any other code is ignored.
 * Messages are handled on the looper of the thread that built this handler.
 */
package com.baidu.pcs;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.netdisk_ss.R;

class ToastHandler extends Handler {
    final PcsAccountManager manager;

    ToastHandler(final PcsAccountManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == UserInfoClient.SUCCESS_CODE) {
            Toast.makeText(manager.context, R.string.register_suc,
                    Toast.LENGTH_LONG).show();
        } else if (msg.what == UserInfoClient.REGISTERED_BEFORE_CODE) {
            Toast.makeText(manager.context, R.string.register_suc_before,
                    Toast.LENGTH_LONG).show();
        }
    }
}
