/*
 * Runnable that sets the statistics object's checkingInProgress flag, blocks its thread for 60
 * seconds and then starts the upload only if the app is not in the foreground. It clears the flag
 * on both branches when it finishes.
 */
package com.baidu.netdisk.util;

/**
 *前后台检测
 */
class ForegroundCheckTask implements Runnable{
  
    final NetdiskStatisticsLogForMutilFields logForMutilFields ;
    
    ForegroundCheckTask(NetdiskStatisticsLogForMutilFields logForMutilFields){
        this.logForMutilFields = logForMutilFields ;
    }
    
    @Override
    public void run(){
        logForMutilFields.checkingInProgress = true ;
        try {
            NetdiskLog.info("NetdiskStatisticsLogForMutilFields","开始等待检测，60秒后检测");
            // This blocks whichever thread runs the task; an interrupt is logged and the
            // foreground check runs at once.
            Thread.sleep(60*1000);
        } catch (InterruptedException e) {
            NetdiskLog.error("NetdiskStatisticsLogForMutilFields","",e);
        }
        //应用在后台,发送统计
         if(!NetDiskUtils.isAppInForeground()){
             NetdiskLog.info("NetdiskStatisticsLogForMutilFields","应用在后台,发送统计");
             logForMutilFields.uploadWhenNetworkAvailable();
         } else {
             //应用在前台,忽略发送统计
             NetdiskLog.info("NetdiskStatisticsLogForMutilFields","应用在前台,忽略发送统计");
         }
         logForMutilFields.checkingInProgress = false ;
    } 

}
