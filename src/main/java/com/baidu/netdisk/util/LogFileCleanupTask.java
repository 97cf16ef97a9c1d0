/*
 * Runnable that marks the upload as started on the shared listener and then uploads the statistics
 * file for the current uid. It can also upload a second file whose name starts with "null",
 * depending on DialogHelper.isFlowDialogSuppressed.
 */
package com.baidu.netdisk.util;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.xcloud.netdisk.dialog.DialogHelper;

class LogFileCleanupTask implements Runnable{
  
    final NetdiskStatisticsLogForMutilFields netdiskStatisticsLogForMutilFields;
    
    LogFileCleanupTask(NetdiskStatisticsLogForMutilFields logForMutilFields){
        this.netdiskStatisticsLogForMutilFields = logForMutilFields ;
    }
    
    @Override
    public void run(){
        //此线程用于上传日志文件
        netdiskStatisticsLogForMutilFields.uploadListener.onUploadStart();
        // The local path is sharedPrefsDir + uid + file name; for uid "123" it ends in
        // "123netdiskstatisticsmutilfields.ini", while the remote name stays plain.
        netdiskStatisticsLogForMutilFields.uploadLogFile(NetdiskStatisticsLogForMutilFields.sharedPrefsDir+
                AccountUtils.getInstance().getUidValue()+"netdiskstatisticsmutilfields.ini",
                "netdiskstatisticsmutilfields.ini");
        if (DialogHelper.isFlowDialogSuppressed()) {
            // "null" is what the concatenation above produces when getUidValue returns null; this
            // file is sent under the same remote name.
            netdiskStatisticsLogForMutilFields.uploadLogFile(NetdiskStatisticsLogForMutilFields.sharedPrefsDir + 
                    "nullnetdiskstatisticsmutilfields.ini", "netdiskstatisticsmutilfields.ini");
        }
    } 

}
