/*
 * Opens the dialog with the extras a file row supplies and checks both ways it can open a file.
 * Without a local copy, it downloads the server file into the default directory, then starts a
 * view intent for it and finishes. With a local path and its current modification time, it starts
 * the view intent at once.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.task.Device;
import com.baidu.netdisk.task.ServerFiles;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.util.SettingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OpenFileDialogTest {

    @Test
    public void aCloudFileIsDownloadedThenOpenedAndItsLocalCopyOpensAtOnce() throws Exception {
        Device.wifi();
        String bduss = TestAccounts.signIn("open1");
        File onServer = ServerFiles.of(bduss, "/open1/doc.txt");
        onServer.getParentFile().mkdirs();
        // "open me" is seven bytes in UTF-8, the size passed as filesize below.
        Files.write(onServer.toPath(), "open me".getBytes(StandardCharsets.UTF_8));

        // no local copy yet: the dialog downloads the file, then opens it
        final OpenFileDialog first = Robolectric.buildActivity(OpenFileDialog.class,
                open("/open1/doc.txt", 7, null, 0)).setup().get();
        // The download runs off the main thread; each check advances the main looper by 500 ms of
        // fake time so posted callbacks run, and finishing marks the end.
        TestWait.until("opened", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return first.isFinishing();
        });
        // The local copy goes to the default directory plus the server path without its leading
        // slash, here "open1/doc.txt".
        File local = new File(SettingUtils.getDefaultDirectory(NetDiskApplication.instance), "open1/doc.txt");
        assertEquals("open me", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        Intent view = shadowOf(first).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent points at the local file, not the server path, and its type follows from
        // the ".txt" name.
        assertEquals(local.getAbsolutePath(), view.getData().getPath());
        assertEquals("text/plain", view.getType());

        // its current local copy opens without a download
        OpenFileDialog second = Robolectric.buildActivity(OpenFileDialog.class,
                open("/open1/doc.txt", 7, local.getAbsolutePath(), local.lastModified())).setup().get();
        // No download is needed here, so draining the looper without advancing time is enough for
        // the dialog to start the viewer.
        shadowOf(Looper.getMainLooper()).idle();
        view = shadowOf(second).getNextStartedActivity();
        assertEquals(local.getAbsolutePath(), view.getData().getPath());
        assertEquals(true, second.isFinishing());
    }

    /** The extras OpenFileHelper.openFile puts from a file row. */
    private static Intent open(String path, long size, String localPath, long lastModified) {
        // The name is what follows the last slash, e.g. "/open1/doc.txt" gives "doc.txt"; a null
        // localPath with lastModified 0 stands for a file with no local copy.
        return new Intent(RuntimeEnvironment.getApplication(), OpenFileDialog.class)
                .putExtra("filename", path.substring(path.lastIndexOf('/') + 1))
                .putExtra("filepath", path)
                .putExtra("filesize", size)
                .putExtra("localpath", localPath)
                .putExtra("lastModifyTime", lastModified)
                .putExtra("isFromThirdApp", false)
                .putExtra(OpenFileDialog.IS_VIDEO, false);
    }
}
