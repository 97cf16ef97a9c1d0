/*
 * Searches off the UI thread for a local copy of the file the dialog describes. The match uses
 * name, path, remote path, full MD5 and size.
 */
package com.baidu.netdisk.ui;

import android.os.Message;

import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.PathUtils;

import java.io.File;

class ImagePreviewCompareTask implements Runnable {

    final ImagePreviewActivityOriginalDialog dialog;

    ImagePreviewCompareTask(ImagePreviewActivityOriginalDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        NetdiskLog.i("ImagePreviewActivityOriginalDialog", "mRunCompare task start");
        File file = PathUtils.findLocalFile(dialog.filename,
                dialog.filepath, dialog.remotepath,
                dialog.fullMd5, dialog.filesize, dialog.mOpeningDialog.getContext());

        // The result goes to the dialog's handler as message 402, and a null obj there leads to a
        // network check and a download request.
        Message msg = new Message();
        msg.what = 402;
        msg.obj = file;
        dialog.mProgressHandler.sendMessage(msg);
        NetdiskLog.i("ImagePreviewActivityOriginalDialog", "mRunCompare task end");
    }
}
