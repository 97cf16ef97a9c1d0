/*
 * Runnable that signals upload start on NetdiskStatisticsLog.listener and then passes its stream
 * to NetdiskStatisticsLog.uploadFile on whichever thread runs it.
 */
package com.baidu.netdisk.util;

import java.io.InputStream;

/**
 * 负责上传统计日志,runnable
 */
final class LogStreamReader implements Runnable {

    final InputStream stream ;

    LogStreamReader(InputStream stream) {
        this.stream = stream ;
    }

    /**
     * 上传统计文件
     */
    @Override
    public void run() {
        NetdiskStatisticsLog.listener.onUploadStart();
        NetdiskStatisticsLog.uploadFile(stream);
    }

}
