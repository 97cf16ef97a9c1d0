/*
 * Handles two broadcast actions: an upload request and a cloud-folder status query. For a
 * logged-in user, uploads go to TaskManager with the folder that NetdiskService maps from the
 * integer directory extra; otherwise the request is dropped. A status query from a logged-in user
 * starts a NetdiskService transfer thread when remotedir is present. Without a login, the query is
 * answered at once with a FOLDER_STATUS broadcast that carries -100 and echoes remotedir and
 * requestCom.
 */
package com.baidu.netdisk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.util.NetdiskLog;

import java.util.ArrayList;

/**
 * 接收上传文件及查询云端目录状态的广播
 */
public class NetDiskReceiver extends BroadcastReceiver {

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (intent == null) {
            return;
        }
        if ("com.baidu.yi.netdisk.UPLOAD_FILES".equals(intent.getAction())) {
            // The showtoast extra is only logged; the upload call does not use it.
            boolean showToast = intent.getBooleanExtra("showtoast", false);
            ArrayList picFiles = intent.getParcelableArrayListExtra("uploadfiles");
            // A missing uploaddir defaults to 0, which is still mapped to a cloud folder.
            int dir = intent.getIntExtra("uploaddir", 0);
            NetdiskLog.info("NetDiskReceiver", "onReceive upload_action, showToast="
                                      + showToast
                                      + ", uploadFiles="
                                      + picFiles
                                      + ", destDir="
                                      + dir);
            if (AccountUtils.getInstance().isLogin()) {
                TaskManager.getInstance().uploadFiles(picFiles,
                        NetdiskService.getCloudFolderPath(dir), null);
            }
        } else if ("com.baidu.yi.netdisk.GET_FOLDER_STATUS".equals(intent.getAction())) {
            int remoteDir = intent.getIntExtra("remotedir", -1);
            String reqCom = intent.getStringExtra("requestCom");
            NetdiskLog.info("NetDiskReceiver", "onReceive get_folder_status. remote dir="
                                      + remoteDir
                                      + ", reqCom="
                                      + reqCom);
            if (AccountUtils.getInstance().isLogin()) {
                // remotedir defaults to -1 when absent, and a logged-in query without it does
                // nothing.
                if (remoteDir != -1) {
                    NetdiskService.startTransferThread(context,
                            NetdiskService.getCloudFolderPath(remoteDir), reqCom);
                }
            } else {
                NetdiskLog.info("NetDiskReceiver", "send broadcast back,remotedir_status:-100");
                Intent data = new Intent("com.baidu.yi.netdisk.FOLDER_STATUS");
                // The status is sent as a long, so receivers must read it with a long getter.
                data.putExtra("remotedir_status", -100L);
                data.putExtra("remotedir", remoteDir);
                data.putExtra("requestCom", reqCom);
                context.sendBroadcast(data);
            }
        }
    }
}
