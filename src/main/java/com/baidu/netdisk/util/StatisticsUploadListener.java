/*
 * Reacts to each stage of a statistics upload by updating NetdiskStatisticsLog's shared state. At
 * the start it clears the in-memory counts and sets backupOpen. A status of 200 records that there
 * was no error and deletes the ini file. Any other status is handled as a failure: it flags the
 * error and reloads the counts from the file while holding NetdiskStatisticsLog.lock. backupOpen
 * is cleared after either outcome.
 */
package com.baidu.netdisk.util;

import com.baidu.netdisk.util.config.ConfigStore;
import com.baidu.netdisk.util.config.ConfigStore2;

final class StatisticsUploadListener implements NetdiskStatisticsLog.UploadLogStatusListener {

    @Override
    public void onUploadStart() {
        NetdiskStatisticsLog.counts.clear();
        NetdiskStatisticsLog.stringValues.clear();
        NetdiskStatisticsLog.pendingCounts.clear();
        NetdiskStatisticsLog.backupOpen = true;
    }

    @Override
    public void onUploadSuccess(int status) {
        ConfigStore.putBoolean("log_upload_suc", status == 200);
        if (status != 200) {
            NetdiskLog.v("NetdiskStatisticsLog", "上传错误：状态码：" + status);
            onUploadFailed();
        } else {
            ConfigStore2.putBoolean("statistics_upload_error", false);
            ConfigStore2.commit();
            NetdiskStatisticsLog.backupOpen = false;
            if (NetdiskStatisticsLog.iniFile != null && NetdiskStatisticsLog.iniFile.exists()) {
                NetdiskStatisticsLog.iniFile.delete();
            }
        }
    }

    @Override
    public void onUploadFailed() {
        ConfigStore2.putBoolean("statistics_upload_error", true);
        ConfigStore2.commit();
        NetdiskLog.d("NetdiskStatisticsLog", "onUploadError");
        synchronized (NetdiskStatisticsLog.lock) {
            
            NetdiskStatisticsLog.readCountsFromFile();
        }
        NetdiskStatisticsLog.backupOpen = false;
    }
}
