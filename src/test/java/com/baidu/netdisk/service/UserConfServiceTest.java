/*
 * Exercises UserConfService in two ways. The first test stores album backup records on the server
 * from a separate thread and sends the start-up request through NetdiskApiServiceHelper. It then
 * runs each recorded UserConfService intent by hand, checks that the records reach
 * FileSystemProviderHelper and that the fetch is remembered, and checks that a second request
 * answers with code 1. The second test blocks the service's normal looper so that a set request
 * waits while a get on the userConf looper finishes, and expects a stop with the newest start id
 * only after both are done.
 */
package com.baidu.netdisk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.baidu.netdisk.io.AlbumBackupApi;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.ui.receiver.GetUserConfReceiver;
import com.baidu.netdisk.util.config.ConfigStore2;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The user conf service: the album backup records kept on the server come back to the device. */
@RunWith(RobolectricTestRunner.class)
public class UserConfServiceTest {

    @Test
    public void theBackupRecordsOnTheServerAreFetchedOnceAndKeptOnTheDevice() throws Exception {
        final String bduss = TestAccounts.signIn("confuser");
        ConfigStore2.reload();
        // what another phone of the user uploaded
        final JSONArray records = new JSONArray().put("/DCIM/a.jpg,,1200,,0").put("/DCIM/b.jpg,,3400,,0");
        // The upload runs on its own thread and is joined, so the records are on the server before
        // the request below is sent. Any failure in setUserConf is rethrown on that thread as an
        // IllegalStateException.
        Thread upload = new Thread(() -> {
            try {
                new AlbumBackupApi(bduss).setUserConf("albumbackup", records.toString());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        upload.start();
        upload.join();

        // as MyNetdiskActivity asks at start-up
        new NetdiskApiServiceHelper().requestUserConf(RuntimeEnvironment.getApplication(), new GetUserConfReceiver(),
                "albumbackup", "albumbackup");
        // Under Robolectric, starting a service only records the intent; nothing runs until this
        // helper builds a service instance for it.
        runUserConfService();
        final FileSystemProviderHelper provider = new FileSystemProviderHelper(bduss);
        // Two rows are expected, one for each record uploaded above. The wait polls because the
        // service writes the rows asynchronously.
        TestWait.until("the records on the device",
                () -> provider.getUserConfList(RuntimeEnvironment.getApplication(), "albumbackup", bduss, 10).size() == 2);
        assertTrue(provider.getUserConfList(RuntimeEnvironment.getApplication(), "albumbackup", bduss, 10)
                .toString().contains("/DCIM/a.jpg"));
        TestWait.until("the fetch remembered", () -> ConfigStore2.getBoolean("is_get_userconf_ok", false));

        // later requests answer from what is remembered
        final List<Integer> codes = new ArrayList<Integer>();
        // This receiver has a Handler built on the test thread, so results are delivered through
        // that thread's looper and collected in codes.
        new NetdiskApiServiceHelper().requestUserConf(RuntimeEnvironment.getApplication(),
                new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        codes.add(resultCode);
                    }
                }, "albumbackup", "albumbackup");
        runUserConfService();
        TestWait.until("the answer", () -> !codes.isEmpty());
        // Only the first result code is checked, and it must be 1.
        assertEquals(Integer.valueOf(1), codes.get(0));
    }

    @Test
    public void aRequestStillQueuedKeepsTheServiceRunningWhenANewerOneOnTheOtherQueueFinishes() throws Exception {
        final UserConfService service = Robolectric.buildService(UserConfService.class).create().get();
        final CountDownLatch gate = new CountDownLatch(1);
        // the normal queue is busy while a set request waits on it and a newer get runs on its own queue
        new Handler((Looper) ReflectionHelpers.getField(service, "normalLooper")).post(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Start ids 1 and 2 are delivered in order. The get with id 2 can finish while id 1 is
        // still waiting.
        service.onStartCommand(new Intent("com.baidu.netdisk.ACTION_USERCONF_SET"), 0, 1);
        service.onStartCommand(new Intent("com.baidu.netdisk.ACTION_USERCONF_GET"), 0, 2);
        final CountDownLatch getDone = new CountDownLatch(1);
        // The marker runs on the userConf looper only after the get request queued there before
        // it.
        new Handler((Looper) ReflectionHelpers.getField(service, "userConfLooper")).post(getDone::countDown);
        assertTrue(getDone.await(10, TimeUnit.SECONDS));
        assertFalse(shadowOf(service).isStoppedBySelf());

        gate.countDown();
        TestWait.until("stopped once both requests are done", () -> shadowOf(service).isStoppedBySelf());
        // The last stopSelf call must carry 2, the newest start id; Android honours stopSelf(int)
        // only when its id matches the most recent start.
        assertEquals(2, shadowOf(service).getStopSelfId());
    }

    /**
     * Drains every started-service intent that the shadow application recorded and skips those for
     * other components. Each UserConfService intent is run in a new service instance with start id
     * 1, and the loop ends when none are left.
     */
    private static void runUserConfService() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (UserConfService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(UserConfService.class, intent).create().startCommand(0, 1);
            }
        }
    }
}
