/*
 * Listener that links the upload life cycle to the statistics object's uploading flag and to
 * stored status flags. onUploadStart sets uploading. A 200 result clears the stored error flag,
 * clears uploading and deletes the uploaded per-uid file under fileLock. Any other code is logged
 * and handled as onUploadFailure, which sets the error flag and clears uploading.
 */
package com.baidu.netdisk.util;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.util.config.ConfigStore;
import com.baidu.netdisk.util.config.ConfigStore2;

import java.io.File;

class UploadLogStatusAdapter implements NetdiskStatisticsLogForMutilFields.UploadLogStatusListener {

    final NetdiskStatisticsLogForMutilFields netdiskStatisticsLogForMutilFields;

    UploadLogStatusAdapter(NetdiskStatisticsLogForMutilFields logForMutilFields) {
        this.netdiskStatisticsLogForMutilFields = logForMutilFields;
    }

    @Override
    public void onUploadStart() {
        netdiskStatisticsLogForMutilFields.uploading = true;
    }

    @Override
    public void onUploadSuccess(int statusCode) {
        // 保存上传状态：true 上传正常; false 上次上传失败
        ConfigStore.putBoolean("log_mutil_fields_upload_suc", statusCode == 200);
        if (statusCode != 200) {
            NetdiskLog.debug("NetdiskStatisticsLogForMutilFields", "上传错误：状态码：" + statusCode);
            onUploadFailure();
            return;
        }

        //清除上传错误标志
        ConfigStore2.putBoolean("mutil_field_statistics_upload_error", false);
        ConfigStore2.commit();
        netdiskStatisticsLogForMutilFields.uploading = false;

        //删除已经上传完毕的文件
        synchronized (netdiskStatisticsLogForMutilFields.fileLock) {
            // Same path as the per-uid file uploaded by LogFileCleanupTask; the "null"-prefixed
            // file is not deleted here.
            String fileName = NetdiskStatisticsLogForMutilFields.sharedPrefsDir + AccountUtils.getInstance().getUidValue() +
                    "netdiskstatisticsmutilfields.ini";
            File file = new File(fileName);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void onUploadFailure() {
        //设置上传错误标志
        ConfigStore2.putBoolean("mutil_field_statistics_upload_error", true);
        ConfigStore2.commit();
        NetdiskLog.info("NetdiskStatisticsLogForMutilFields", "onUploadError");
        netdiskStatisticsLogForMutilFields.uploading = false;
    }

}
