/*
 * Sets the detecting flag, waits 60 seconds, and then uploads statistics if the network allows,
 * but only while the app is not in the foreground. It clears the flag at the end.
 */
package com.baidu.netdisk.util;

final class StatisticsDelayTask implements Runnable {

    @Override
    public void run() {
        NetdiskStatisticsLog.detecting = true;
        try { 	// wait 60s	
            NetdiskLog.d("NetdiskStatisticsLog", "开始等待检测，60秒后检测");
            
            Thread.sleep(1000 * 60);
            
        } catch (InterruptedException e) {
            NetdiskLog.e("NetdiskStatisticsLog", "", e);
        }
        
        if (!NetDiskUtils.isAppInForeground()) {
            NetdiskLog.d("NetdiskStatisticsLog", "应用在后台,发送统计");
            
            NetdiskStatisticsLog.uploadIfNetworkAvailable();
        } else {
            NetdiskLog.d("NetdiskStatisticsLog", "应用在前台,忽略发送统计");
        }
        
        NetdiskStatisticsLog.detecting = false;
    }
}
