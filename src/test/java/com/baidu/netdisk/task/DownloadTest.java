/*
 * Checks downloads end to end. Files are written into ServerFiles for the signed-in account and
 * handed to TaskManager as CloudFile entries. The test waits until the local copies under the
 * default directory reach the server lengths, then compares bytes and reads notification 1004 for
 * the finished-download report. A second test checks that this notification's tap intent still
 * carries its extras after NotificationHelper is initialised a second time.
 */
package com.baidu.netdisk.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.download.CloudFile;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.util.NotificationHelper;
import com.baidu.netdisk.util.SettingUtils;
import com.baidu.netdisk_ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void selectedFilesAreDownloadedWithTheServersBytes() throws Exception {
        // Network and storage are set up first so that the download tasks find both when they
        // load.
        Device.wifi();
        String bduss = TestAccounts.signIn("down1");
        // The file is 3 × 1024 × 1024 + 17 = 3145745 bytes, which is not a whole number of MiB.
        // The fixed seed 2 gives the same contents on every run.
        byte[] big = new byte[3 * 1024 * 1024 + 17];
        new Random(2).nextBytes(big);
        byte[] small = "hello download".getBytes(StandardCharsets.UTF_8);
        put(bduss, "/down1/big.bin", big);
        put(bduss, "/down1/note.txt", small);

        // as MyNetdiskActivity.downloadFileList hands the selected files on
        ArrayList<CloudFile> files = new ArrayList<CloudFile>();
        files.add(new CloudFile("/down1/big.bin", false, big.length));
        files.add(new CloudFile("/down1/note.txt", false, small.length));
        TaskManager.getInstance().loadDownloadItems(files, null);

        String dir = SettingUtils.getDefaultDirectory(NetDiskApplication.instance);
        // Each local path mirrors the server path, without its leading slash, under the default
        // directory.
        final File bigLocal = new File(dir, "down1/big.bin");
        final File smallLocal = new File(dir, "down1/note.txt");
        // The wait allows up to 30000 ms and compares only lengths; the full bytes are compared
        // once both files are complete.
        TestWait.until("downloads", () -> bigLocal.length() == big.length && smallLocal.length() == small.length, 30000);
        assertArrayEquals(big, Files.readAllBytes(bigLocal.toPath()));
        assertArrayEquals(small, Files.readAllBytes(smallLocal.toPath()));

        // the status bar says the downloads are done
        final NotificationManager nm = (NotificationManager) NetDiskApplication.instance
                .getSystemService(Context.NOTIFICATION_SERVICE);
        TestWait.until("notification", () -> shadowOf(nm).getNotification(1004) != null);
        // its text counts the batches finished since the last report: other tests' downloads too
        Notification done = shadowOf(nm).getNotification(1004);
        // Only the title is compared exactly, because the text depends on downloads from other
        // tests and just has to be non-empty.
        assertEquals(NetDiskApplication.instance.getText(R.string.statusbar_title_tickerText).toString(),
                done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(done.extras.getCharSequence(Notification.EXTRA_TEXT).length() > 0);
    }

    @Test
    public void theFinishedDownloadNotificationStillOpensTheDownloadList() throws Exception {
        Context context = NetDiskApplication.instance;
        NotificationHelper.initNotifications(context);
        // The notification is posted between the two initialisations, so the tap intent read below
        // has come through the second one.
        NotificationHelper.finishDownloadNotify(context, "note.txt", 0);
        // the service starting again while the notification is up
        NotificationHelper.initNotifications(context);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSavedIntent gives back the Intent that the notification's PendingIntent was built
        // from.
        android.content.Intent tapped = shadowOf(shadowOf(nm).getNotification(1004).contentIntent).getSavedIntent();
        assertEquals(2, tapped.getIntExtra("INDEX_KEY", -1));
        assertEquals(1, tapped.getIntExtra("TASK_LIST_TYPE", -1));
    }

    static void put(String bduss, String path, byte[] data) throws Exception {
        // The bytes are written straight into the server's file for this account and path, and its
        // parent folders are created first.
        File f = ServerFiles.of(bduss, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }
}
