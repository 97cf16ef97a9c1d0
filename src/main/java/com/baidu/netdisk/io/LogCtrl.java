/*
 * Runs a timed log-collection window and uploads the log file at fixed intervals. startLogUpload
 * turns on file logging at the configured level and works out how many uploads fit in the window.
 * Each later call to startUploadThread with the current time starts at most one UploadThread per
 * elapsed interval. Each UploadThread takes the finished log file, sends it through
 * FileSystemApi.setLog, deletes it and counts the attempt. After the last upload, or once the
 * window has passed, needCancel restores the log levels, deletes the log file and clears the
 * stored token.
 */
package com.baidu.netdisk.io;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.LogConfig;
import com.baidu.netdisk.util.NetdiskLog;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 日志上传的控制类，以单例保存上传配置和状态。
 * 每次下载一个文件时调用startUploadThread(date)，判断是否达到上传条件。
 *
 */

public final class LogCtrl {
    private static final String LOG_FILE_NAME = ".NetDisk.log";


    /**
     * Both fields are static. getLogCtrl always replaces the instance, while getLogCtrlInstance
     * creates one only when a token is already set.
     */
    private static LogCtrl instance = null;

    /**
     * Cleared by endTask, after which getLogCtrlInstance returns null until getLogCtrl is called
     * again.
     */
    private static String bDuss = null;

    private static final String LOG_TAG_STRING = "LOGCTRL";


    //logcat level
    private final int LOGCAT_LEVEL = 32;

    //file level
    private final int FILE_LOG_LEVEL = 32;

    //最小的上传间隔
    private final long minDelayTime = 1000;

    //日志上传的时长
    long UpLoadDuration = 0;

    //日志上传的间隔
    long UploadInterval = 0;

    //下载任务开始，记录下载出时间
    long StartUploadTime = 0;

    //上传的次数
    volatile int nowTimes = 0;

    //总的上传次数
    int Times = 0;

    //当前的上传序号
    private int currentTimes = 0;

    //上传线程是否运行中
    boolean isRunning = false;

    private LogCtrl(String buss) {
        bDuss = buss;
    }

    /**
     * Every call builds a fresh object, so counters and the running flag set on a previous
     * instance stay on that old object.
     */
    public static LogCtrl getLogCtrl(String buss) {
        instance = new LogCtrl(buss);
        return instance;
    }

    public static LogCtrl getLogCtrlInstance() {
        if (bDuss == null) {
            return null;
        }
        if (instance == null) {
            synchronized (LogCtrl.class) {
                if (instance == null) {
                    instance = new LogCtrl(bDuss);
                }
            }

        }
        return instance;
    }

    /**
     * Polls every 5 s while running and exits once the elapsed time exceeds duration plus
     * interval; it does not end the collection itself.
     */
    class TestThread extends Thread {
        @Override
        public void run() {
            while (isRunning) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    NetdiskLog.d(LOG_TAG_STRING, "", e);
                }
                NetdiskLog.e(LOG_TAG_STRING, "LOGCTRL :18888 NetDiskLog to e file : ");
                // Example: with start 0, duration 60000 and interval 20000, the loop ends at the
                // first check after 80000 ms.
                if (System.currentTimeMillis() - StartUploadTime - UpLoadDuration > UploadInterval) {
                    break;
                }
            }
        }
    }

    class UploadThread extends Thread {
        @Override
        public void run() {
            // Exits without counting if the collection was cancelled after this thread was
            // started.
            if (!isRunning) {
                return;
            }
            String filePath = NetdiskLog.takeFinishedLogFile();
            try {
                NetdiskLog.e("good", "doupload");
                doUpload(filePath);
            } catch (KeyManagementException e) {
                NetdiskLog.d(LOG_TAG_STRING, "", e);
            } catch (UnrecoverableKeyException e) {
                NetdiskLog.d(LOG_TAG_STRING, "", e);
            } catch (NoSuchAlgorithmException e) {
                NetdiskLog.d(LOG_TAG_STRING, "", e);
            } catch (KeyStoreException e) {
                NetdiskLog.d(LOG_TAG_STRING, "", e);
            } catch (ClientProtocolException e) {
                NetdiskLog.d(LOG_TAG_STRING, "", e);//when timeout happened "connection time out"
            } catch (IOException e) {
                NetdiskLog.d(LOG_TAG_STRING, "", e);
            } catch (JSONException e) {
                NetdiskLog.d(LOG_TAG_STRING, "", e);
            } catch (RemoteException e) {
                NetdiskLog.d(LOG_TAG_STRING, "", e);
            }
            // Counted even when doUpload failed, since its checked exceptions are caught above.
            // This brings nowTimes back level with currentTimes so the next interval can be
            // scheduled.
            nowTimes++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The log file is removed after the attempt whether or not the upload succeeded.
            File logFile = new File(filePath);
            if (logFile.exists()) {
                logFile.delete();
            }
            // Once the final scheduled upload has been counted, the collection ends if it is still
            // running.
            if (nowTimes == Times && readState()) {
                needCancel();
            }
        }
    }

    /**
     * Synchronized on the instance, so two uploads cannot be sent at once. Each call builds a
     * FileSystemApi from the current static token and returns setLog's result.
     */
    final synchronized int doUpload(String path) throws IOException, KeyManagementException,
            UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, JSONException, RemoteException {
        FileSystemApi api = new FileSystemApi(bDuss);
        return api.setLog(path);
    }

    /**
     * Resets both levels to 32. Setting nowTimes to Times blocks further scheduling, and clearing
     * bDuss makes getLogCtrlInstance return null.
     */
    private void endTask() {
        NetdiskLog.setLevels(FILE_LOG_LEVEL, LOGCAT_LEVEL);
        File file = NetdiskLog.getLogDir();
        File LogFile = new File(file, LOG_FILE_NAME);
        if (LogFile.exists()) {
            LogFile.delete();
        }
        nowTimes = Times;
        bDuss = null;
    }

    /**
     * Only the first call while running ends the task, so repeated calls do nothing.
     */
    public void needCancel() {
        NetdiskLog.e("NEEDCANCEL", "isRunning : ++" + isRunning);
        if (isRunning) {
            endTask();
            NetdiskLog.e("NEEDCANCEL", "STOPPED  ");
            isRunning = false;
        }
    }

    public boolean readState() {
        return isRunning;
    }

    /**
     * Returns -1 for a null config or a rejected interval and 0 otherwise. A zero duration returns
     * 0 without starting anything.
     */
    public int startLogUpload(LogConfig config) {
        if (config == null) {
            NetdiskLog.b(LOG_TAG_STRING, "logconfig is null!");
            return -1;
        }
        if (config.logDuration == 0) {
            return 0;
        } else {
            StartUploadTime = System.currentTimeMillis();
        }
        UpLoadDuration = config.logDuration;
        UploadInterval = config.interval;
        // The "UploadInterval == 0" test precedes the division, so short-circuiting avoids
        // dividing by zero. Example: duration 60000 with interval 20000 gives Times 3, and
        // duration 10000 with interval 20000 is accepted with Times 0.
        if (UpLoadDuration <= UploadInterval || UploadInterval == 0 || (int) (UpLoadDuration / UploadInterval) != 0) {
            isRunning = true;
            NetdiskLog.openFileLog();
            NetdiskLog.setLevels(config.logLevel, config.logLevel);
            // With Times 0 no upload is ever scheduled, because startUploadThread needs nowTimes <
            // Times; only the level change and TestThread take effect.
            Times = UploadInterval == 0 ? 0 : (int) (UpLoadDuration / UploadInterval);
            nowTimes = 0;
            // Making currentTimes equal nowTimes allows the first interval to be scheduled.
            currentTimes = nowTimes;
            TestThread test = new TestThread();
            test.start();
        } else {
            return -1;
        }
        return 0;
    }

    public int startUploadThread(Date date) {
        if (!isRunning) {
            return 0;
        }
        // The window closes once now exceeds start + duration + interval + 1000 ms. Example: with
        // start 0, duration 60000 and interval 20000, a call at 81001 cancels.
        if (date.getTime() - StartUploadTime - UploadInterval - minDelayTime > UpLoadDuration) {
            if (readState()) {
                needCancel();
            }
            return 0;
        } else {
            //判断是否上传时间已到
            if (nowTimes < Times && currentTimes == nowTimes && date.getTime() - StartUploadTime - nowTimes * UploadInterval - minDelayTime > UploadInterval) {
                UploadThread connction = new UploadThread();
                // Incremented before the thread starts, so a second call before that thread
                // finishes sees currentTimes ≠ nowTimes and schedules nothing.
                currentTimes++;
                connction.start();
                NetdiskLog.e("STARTUPLOADTHREAD", "currenttimes : " + currentTimes + " nowTimes : " + nowTimes + " Times:" + Times);
                return 1;
            }
        }
        return 0;
    }
}
