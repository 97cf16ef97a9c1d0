package com.baidu.netdisk.util;

import android.content.Context;
import android.util.Log;

import com.baidu.netdisk.NetDiskApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log. Every line goes to android.util.Log when its level reaches the logcat level,
 * and to the log file (.NetDisk.log in the app's files folder) when the file log is open and the
 * level reaches the file level. LogCtrl opens the file log with openFileLog(), sets both levels
 * with setLevels(int, int), takes the finished file for upload with takeFinishedLogFile() and
 * removes it through getLogDir().
 * Levels are those of android.util.Log (2 = verbose ... 6 = error); a level above 7 turns a
 * destination off.
 */
public final class NetdiskLog {

    /** Name of the file the file log writes, inside {@link #getLogDir()}. */
    public static final String LOG_FILE_NAME = ".NetDisk.log";

    /** A level above every android.util.Log level: nothing is written. */
    public static final int LEVEL_OFF = 32;

    private static volatile int logcatLevel = Log.VERBOSE;

    private static volatile int fileLevel = LEVEL_OFF;

    private static final Object LOCK = new Object();

    private static Writer fileWriter = null;

    private static boolean fileLogOpen = false;

    private NetdiskLog() {
    }

    // ------------------------------------------------------------------ control

    /**
     * Opens the file log; lines at or above the file level are appended to {@link #LOG_FILE_NAME}
     * from now on.
     */
    public static void openFileLog() {
        synchronized (LOCK) {
            fileLogOpen = true;
            openWriter();
        }
    }

    /**
     * Sets the levels.
     *
     * @param fileLogLevel lowest level written to the log file
     * @param logcatLogLevel lowest level written to logcat
     */
    public static void setLevels(int fileLogLevel, int logcatLogLevel) {
        fileLevel = fileLogLevel;
        logcatLevel = logcatLogLevel;
        if (fileLogLevel > Log.ASSERT) {
            close();
        }
    }

    /** @return the lowest level written to logcat */
    public static int getLogcatLevel() {
        return logcatLevel;
    }

    /** @return the lowest level written to the log file */
    public static int getFileLevel() {
        return fileLevel;
    }

    /**
     * @return the folder that holds the log file
     */
    public static File getLogDir() {
        File dir = null;
        Context context = NetDiskApplication.getInstance();
        if (context != null) {
            dir = context.getFilesDir();
        }
        if (dir == null) {
            dir = new File(System.getProperty("java.io.tmpdir"));
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Closes the current log file and moves it aside for upload; the file log goes on in a new
     * file if it is open.
     *
     * @return the path of the finished file (it may not exist when nothing was written)
     */
    public static String takeFinishedLogFile() {
        synchronized (LOCK) {
            closeWriter();
            File current = new File(getLogDir(), LOG_FILE_NAME);
            File finished = new File(getLogDir(), LOG_FILE_NAME + "." + System.currentTimeMillis());
            if (current.exists() && !current.renameTo(finished)) {
                Log.w("NetdiskLog", "cannot move " + current + " to " + finished);
            }
            if (fileLogOpen) {
                openWriter();
            }
            return finished.getAbsolutePath();
        }
    }

    /**
     * Closes the file log; nothing more is written to the file until {@link #openFileLog()} opens it again.
     */
    public static void close() {
        synchronized (LOCK) {
            fileLogOpen = false;
            closeWriter();
        }
    }

    // ------------------------------------------------------------------ verbose

    public static void v(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable tr) {
        write(Log.VERBOSE, tag, msg, tr);
    }

    public static void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        write(Log.VERBOSE, tag, msg, tr);
    }

    public static void verboseException(String tag, String msg, Throwable tr) {
        write(Log.VERBOSE, tag, msg, tr);
    }

    public static void a(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    public static void a(String tag, String msg, Throwable tr) {
        write(Log.VERBOSE, tag, msg, tr);
    }

    // ------------------------------------------------------------------ debug

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        write(Log.DEBUG, tag, msg, tr);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        write(Log.DEBUG, tag, msg, tr);
    }

    public static void b(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void b(String tag, String msg, Throwable tr) {
        write(Log.DEBUG, tag, msg, tr);
    }

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void log(String tag, String msg, Throwable tr) {
        write(Log.DEBUG, tag, msg, tr);
    }

    // ------------------------------------------------------------------ info

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        write(Log.INFO, tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable tr) {
        write(Log.INFO, tag, msg, tr);
    }

    public static void c(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void c(String tag, String msg, Throwable tr) {
        write(Log.INFO, tag, msg, tr);
    }

    // ------------------------------------------------------------------ warn

    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        write(Log.WARN, tag, msg, tr);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        write(Log.WARN, tag, msg, tr);
    }

    public static void warning(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void warning(String tag, String msg, Throwable tr) {
        write(Log.WARN, tag, msg, tr);
    }

    public static void warnWithThrowable(String tag, String msg, Throwable tr) {
        write(Log.WARN, tag, msg, tr);
    }

    // ------------------------------------------------------------------ error

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    public static void errorException(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    // ------------------------------------------------------------------ output

    private static void write(int level, String tag, String msg, Throwable tr) {
        if (tag == null) {
            tag = "NetDisk";
        }
        if (msg == null) {
            msg = "";
        }
        if (level >= logcatLevel) {
            if (tr == null) {
                Log.println(level, tag, msg);
            } else {
                Log.println(level, tag, msg + '\n' + Log.getStackTraceString(tr));
            }
        }
        if (level >= fileLevel && fileLogOpen) {
            writeFile(level, tag, msg, tr);
        }
    }

    private static void writeFile(int level, String tag, String msg, Throwable tr) {
        synchronized (LOCK) {
            if (fileWriter == null && fileLogOpen) {
                openWriter();
            }
            if (fileWriter == null) {
                return;
            }
            try {
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                fileWriter.write(time + ' ' + levelName(level) + '/' + tag + ": " + msg + '\n');
                if (tr != null) {
                    StringWriter trace = new StringWriter();
                    tr.printStackTrace(new PrintWriter(trace));
                    fileWriter.write(trace.toString());
                }
                fileWriter.flush();
            } catch (IOException ex) {
                Log.w("NetdiskLog", "log file write failed", ex);
                closeWriter();
            }
        }
    }

    private static String levelName(int level) {
        switch (level) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            default:
                return "A";
        }
    }

    private static void openWriter() {
        if (fileWriter != null) {
            return;
        }
        try {
            fileWriter = new FileWriter(new File(getLogDir(), LOG_FILE_NAME), true);
        } catch (IOException ex) {
            Log.w("NetdiskLog", "cannot open the log file", ex);
            fileWriter = null;
        }
    }

    private static void closeWriter() {
        if (fileWriter != null) {
            try {
                fileWriter.close();
            } catch (IOException ex) {
                Log.w("NetdiskLog", "cannot close the log file", ex);
            }
            fileWriter = null;
        }
    }
}
