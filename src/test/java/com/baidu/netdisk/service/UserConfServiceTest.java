package com.baidu.netdisk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import java.util.ArrayList;
import java.util.List;

/** The user conf service: the album backup records kept on the server come back to the device. */
@RunWith(RobolectricTestRunner.class)
public class UserConfServiceTest {

    @Test
    public void theBackupRecordsOnTheServerAreFetchedOnceAndKeptOnTheDevice() throws Exception {
        final String bduss = TestAccounts.signIn("confuser");
        ConfigStore2.reload();
        // what another phone of the user uploaded
        final JSONArray records = new JSONArray().put("/DCIM/a.jpg,,1200,,0").put("/DCIM/b.jpg,,3400,,0");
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
        runUserConfService();
        final FileSystemProviderHelper provider = new FileSystemProviderHelper(bduss);
        TestWait.until("the records on the device",
                () -> provider.getUserConfList(RuntimeEnvironment.getApplication(), "albumbackup", bduss, 10).size() == 2);
        assertTrue(provider.getUserConfList(RuntimeEnvironment.getApplication(), "albumbackup", bduss, 10)
                .toString().contains("/DCIM/a.jpg"));
        TestWait.until("the fetch remembered", () -> ConfigStore2.getBoolean("is_get_userconf_ok", false));

        // later requests answer from what is remembered
        final List<Integer> codes = new ArrayList<Integer>();
        new NetdiskApiServiceHelper().requestUserConf(RuntimeEnvironment.getApplication(),
                new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        codes.add(resultCode);
                    }
                }, "albumbackup", "albumbackup");
        runUserConfService();
        TestWait.until("the answer", () -> !codes.isEmpty());
        assertEquals(Integer.valueOf(1), codes.get(0));
    }

    private static void runUserConfService() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (UserConfService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(UserConfService.class, intent).create().startCommand(0, 1);
            }
        }
    }
}
