package com.baidu.netdisk.task.transmit;

import com.baidu.netdisk.util.AppLogger;
import com.baidu.netdisk.util.timer.AsyncProcessTask;

class UploadTimeoutTask extends AsyncProcessTask {

    final PcsUploadBlockHelper helper;

    UploadTimeoutTask(PcsUploadBlockHelper helper) {

        this.helper = helper;
    }

    @Override
    public void onTimeout() {

        if (helper.connection != null) {
            helper.connection.disconnect();
        }

        AppLogger.debug("UploadTransmitter", "timer disconnect");
    }
}
