/*
 * Tests the log config flow end to end. A log config file is placed on the test server. Calling
 * the log config alarm on the receiver starts a FileSystemService command, and that command saves
 * the config and starts LogCtrl. The test then waits for an upload round whose log file on the
 * server holds a fresh line. A second test starts logging with a zero interval. Each test cancels
 * LogCtrl when done, and the first also deletes the config file.
 */
package com.baidu.netdisk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.baidu.netdisk.io.LogCtrl;
import com.baidu.netdisk.io.model.filesystem.LogConfig;
import com.baidu.netdisk.service.FileSystemService;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestServer;
import com.baidu.netdisk.testsupport.TestWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

/** The log config fetched from the server on its alarm, and the client log uploaded by LogCtrl. */
@RunWith(RobolectricTestRunner.class)
public class LogConfigManagerTest {

    @Test
    public void configIsFetchedAndTheLogUploaded() throws Exception {
        String bduss = TestAccounts.signIn("logctrluser");
        long now = System.currentTimeMillis();
        // start_time is in seconds and one second in the past, so the window has already begun.
        // The 60 and 20 given here are read back below as 60000 and 20000.
        Files.write(new File(TestServer.dataDir(), "logconfig.json").toPath(), ("{\"start_time\":" + (now / 1000 - 1)
                + ",\"log_duration\":60,\"interval\":20,\"device_id\":\"*\",\"user_id\":\"\",\"log_level\":2}").getBytes("UTF-8"));

        // the alarm LogConfigManager.startAlarmService schedules
        Intent alarm = new Intent(RuntimeEnvironment.getApplication(), AlarmReceiver.class)
                .setAction("com.baidu.netdisk.action_logconfig").putExtra("com.baidu.netdisk.extras_budss", bduss);
        // onReceive is called directly, and the started service is then found by its action. If
        // several match, the last one is kept.
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), alarm);
        Intent service = null;
        for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            service = "com.baidu.netdisk.ACTION_CHECK_LOG_CONFIG".equals(i.getAction()) ? i : service;
        }
        assertNotNull(service);
        // The found intent is run through the real service, with flags 0 and startId 1.
        Robolectric.buildService(FileSystemService.class, service).create().startCommand(0, 1);
        // Polls until LogCtrl exists and reports its running state.
        TestWait.until("the log upload to start", () -> LogCtrl.getLogCtrlInstance() != null && LogCtrl.getLogCtrlInstance().readState());
        LogConfig saved = LogConfigManager.readLogConfig();
        assertEquals(60000, saved.logDuration);
        assertEquals(20000, saved.interval);
        assertEquals("*", saved.deviceId);
        assertEquals(2, saved.logLevel);
        final LogCtrl ctrl = LogCtrl.getLogCtrlInstance();

        NetdiskLog.e("LogConfigManagerTest", "a line for the server");
        final File logs = new File(TestServer.dataDir(), "logs");
        // as a finished download does, once the first interval has passed (the running state shows
        // before startLogUpload has set the round count, so a call may come too early)
        TestWait.until("a log upload round", () -> ctrl.startUploadThread(new Date(System.currentTimeMillis() + 21500)) == 1);
        // other tests' logs may be on the server too: this user's log is the one with the line
        TestWait.until("the log on the server", () -> {
            // Every file on the server is scanned, because other tests' logs may be there too.
            for (File f : logs.listFiles()) {
                if (new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("a line for the server")) {
                    return true;
                }
            }
            return false;
        });
        // Logging is cancelled and the config file deleted, so later tests don't find logging
        // running or a config on the server.
        ctrl.needCancel();
        Files.delete(new File(TestServer.dataDir(), "logconfig.json").toPath());
    }

    @Test
    public void configWithoutIntervalStartsLoggingWithoutFailing() {
        LogConfig config = new LogConfig();
        config.logDuration = 60000;
        config.interval = 0;
        config.logLevel = 2;
        LogCtrl ctrl = LogCtrl.getLogCtrl("logctrlnointerval");
        try {
            // With interval 0, startLogUpload must still return 0 and leave the running state set.
            assertEquals(0, ctrl.startLogUpload(config));
            assertTrue(ctrl.readState());
        } finally {
            // Cancelled in finally, so a failed assertion doesn't leave logging running.
            ctrl.needCancel();
        }
    }
}
