package com.baidu.netdisk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;

import com.baidu.netdisk.task.Device;
import com.baidu.netdisk.task.ServerFiles;
import com.baidu.netdisk.task.Services;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class ReceiveShareFileActivityTest {

    @Test
    public void sharesFromAnotherAppAreUploadedIntoTheirCategoryFoldersEachOnce() throws Exception {
        Device.wifi();
        String bduss = TestAccounts.signIn("sharein1");
        byte[] data = new byte[300 * 1024];
        new Random(7).nextBytes(data);
        File note = local("report.txt", data);
        File photo = local("photo.jpg", new byte[] {1, 2, 3});
        File song = local("song.mp3", new byte[] {4, 5, 6, 7});

        // as another app shares one file with the netdisk: documents go to "/我的文档"
        ReceiveShareFileActivity a = share(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(note)));
        File onServer = ServerFiles.of(bduss, "/\u6211\u7684\u6587\u6863/report.txt");
        TestWait.until("upload", () -> {
            Services.runStarted();
            return onServer.isFile() && onServer.length() == data.length;
        }, 30000);
        assertArrayEquals(data, Files.readAllBytes(onServer.toPath()));
        assertTrue(a.isFinishing());

        // then a photo and a song: they go to their folders, and the finished upload stays done
        share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(
                Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(photo), Uri.fromFile(song)))));
        TreeSet<String> expected = new TreeSet<>(Arrays.asList("/\u6211\u7684\u6587\u6863/report.txt",
                "/\u6211\u7684\u7167\u7247/photo.jpg", "/\u6211\u7684\u97f3\u4e50/song.mp3"));
        File root = ServerFiles.of(bduss, "");
        TestWait.until("uploads", () -> {
            Services.runStarted();
            return serverFiles(root).containsAll(expected) && TaskManager.getInstance().isQueueEmpty(true);
        }, 30000);
        assertEquals(expected, serverFiles(root));
    }

    /** Starts the activity that the package manager resolves the intent to, as the system would. */
    private static ReceiveShareFileActivity share(Intent intent) {
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo;
        assertEquals(ReceiveShareFileActivity.class.getName(), target.name);
        assertTrue(target.exported);
        return Robolectric.buildActivity(ReceiveShareFileActivity.class,
                intent.setClassName(target.packageName, target.name)).setup().get();
    }

    private static File local(String name, byte[] data) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    private static TreeSet<String> serverFiles(File root) throws Exception {
        try (Stream<Path> s = Files.walk(root.toPath())) {
            return s.filter(Files::isRegularFile).map(p -> "/" + root.toPath().relativize(p).toString())
                    .collect(Collectors.toCollection(TreeSet::new));
        }
    }
}
