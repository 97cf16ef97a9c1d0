package com.baidu.netdisk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.baidu.netdisk.task.Device;
import com.baidu.netdisk.task.ServerFiles;
import com.baidu.netdisk.task.Services;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ReceiveShareFileActivityTest {

    @Test
    public void sharedFileIsUploadedIntoItsCategoryFolder() throws Exception {
        Device.wifi();
        String bduss = TestAccounts.signIn("sharein1");
        byte[] data = new byte[300 * 1024];
        new Random(7).nextBytes(data);
        File local = new File(Environment.getExternalStorageDirectory(), "report.txt");
        Files.write(local.toPath(), data);

        // as another app shares one file with the netdisk
        Intent send = new Intent(Intent.ACTION_SEND)
                .setClass(RuntimeEnvironment.getApplication(), ReceiveShareFileActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(local));
        ReceiveShareFileActivity a = Robolectric.buildActivity(ReceiveShareFileActivity.class, send).setup().get();

        // documents go to "/我的文档"
        File onServer = ServerFiles.of(bduss, "/\u6211\u7684\u6587\u6863/report.txt");
        TestWait.until("upload", () -> {
            Services.runStarted();
            return onServer.isFile() && onServer.length() == data.length;
        }, 30000);
        assertArrayEquals(data, Files.readAllBytes(onServer.toPath()));
        assertTrue(a.isFinishing());
    }
}
