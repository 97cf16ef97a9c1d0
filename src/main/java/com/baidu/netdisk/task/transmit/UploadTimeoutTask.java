/*
 * Watchdog callback for PcsUploadBlockHelper's timer: when a timed upload write exceeds its limit,
 * it disconnects the helper's current connection, if any, so the stalled write fails.
 */
package com.baidu.netdisk.task.transmit;

import com.baidu.netdisk.util.NetdiskLog;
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

        NetdiskLog.debug("UploadTransmitter", "timer disconnect");
    }
}
