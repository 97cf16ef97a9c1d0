package com.baidu.netdisk.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Environment;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.download.CloudFile;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestServer;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.util.SettingUtils;
import com.baidu.netdisk.util.config.ConfigStore2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

/** The rules the transfers rest on: a task's states, the task database, existing local files, errors. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    /**
     * The same instance serves every test here; the restart test reuses it after release rather
     * than taking a new one.
     */
    private final TaskManager manager = TaskManager.getInstance();

    @Test
    public void aWaitingTaskPausesResumesAndKeepsAFinishedState() throws Exception {
        // Wifi-only on while the device is on mobile data keeps the new upload at 100; the finally
        // turns the setting off again even when an assertion fails.
        setWifiOnly(true);
        Device.mobile();
        try {
            TestAccounts.signIn("states1");
            TransferTask task = upload(local("states1.txt", "states"), "/");
            // wifi-only on mobile data: the task waits
            assertEquals(100, task.getCurrentState().getState());
            manager.pauseTaskById(task.taskId);
            assertEquals(105, task.getCurrentState().getState());
            // Cancelling the paused task brings it back to 100 rather than ending it.
            manager.cancelTaskById(task.taskId);
            assertEquals(100, task.getCurrentState().getState());
            // a finished task ignores pause
            task.updateState(task.getSuccessState());
            task.pause();
            assertEquals(110, task.getCurrentState().getState());
            // a failed one is sent back to wait when started again
            task.updateState(task.getErrorState());
            manager.cancelTaskById(task.taskId);
            assertEquals(100, task.getCurrentState().getState());
            // Removed so the task leaves the upload list once the checks are done.
            manager.removeTask(task.taskId);
        } finally {
            setWifiOnly(false);
        }
    }

    @Test
    public void tasksComeBackFromTheDatabaseAfterARestart() throws Exception {
        Device.wifi();
        String bduss = TestAccounts.signIn("restart1");
        // as Navigate does once signed in
        AccountUtils.getInstance().ensureAccountId(NetDiskApplication.instance);
        put(bduss, "/restart1/kept.txt", "kept");
        // Only kept.txt was written to the server, with its 4 bytes matching the size given;
        // lost.txt has no server file, so its task ends in 106.
        manager.loadDownloadItems(files(new CloudFile("/restart1/kept.txt", false, 4),
                new CloudFile("/restart1/lost.txt", false, 4)), null);
        TestWait.until("ended", () -> state(manager.getDownloadTasks(), "kept.txt") == 110
                && state(manager.getDownloadTasks(), "lost.txt") == 106, 30000);

        // restart: the manager lets go of its tasks, the app starts again and loads them
        manager.release();
        // The account id is set again before initializeTasks, in the same order as before the
        // first load.
        AccountUtils.getInstance().ensureAccountId(NetDiskApplication.instance);
        manager.initializeTasks(NetDiskApplication.instance);
        TestWait.until("reloaded", () -> state(manager.getDownloadTasks(), "kept.txt") == 110
                && find(manager.getDownloadTasks(), "lost.txt") != null);
        TransferTask lost = find(manager.getDownloadTasks(), "lost.txt");
        assertEquals(106, lost.getCurrentState().getState());
        // The reason code 1 survives the reload from the database, as does the remote path.
        assertEquals(1, lost.getSubState());
        assertEquals("/restart1/lost.txt", lost.remotePath);
    }

    @Test
    public void anExistingLocalFileIsKeptOrBackedUp() throws Exception {
        Device.wifi();
        String bduss = TestAccounts.signIn("exist1");
        put(bduss, "/exist1/same.txt", "server");
        put(bduss, "/exist1/other.txt", "server copy");
        File dir = new File(SettingUtils.getDefaultDirectory(NetDiskApplication.instance), "exist1");
        dir.mkdirs();
        // same size as on the server: taken as downloaded, not fetched again
        File same = new File(dir, "same.txt");
        // Six bytes locally against a listed size of 6, though the content differs from the
        // server's.
        Files.write(same.toPath(), "mine!!".getBytes(StandardCharsets.UTF_8));
        // another size: kept as a backup, and the server's copy is downloaded
        File other = new File(dir, "other.txt");
        // Six bytes locally against a listed size of 11 for the 11-byte server copy.
        Files.write(other.toPath(), "my own".getBytes(StandardCharsets.UTF_8));

        manager.loadDownloadItems(files(new CloudFile("/exist1/same.txt", false, 6),
                new CloudFile("/exist1/other.txt", false, 11)), null);
        TestWait.until("done", () -> state(manager.getDownloadTasks(), "same.txt") == 110
                && state(manager.getDownloadTasks(), "other.txt") == 110, 30000);
        assertEquals("mine!!", new String(Files.readAllBytes(same.toPath()), StandardCharsets.UTF_8));
        assertEquals("server copy", new String(Files.readAllBytes(other.toPath()), StandardCharsets.UTF_8));
        // The local file was moved aside under its name with (1) before the extension.
        assertEquals("my own", new String(Files.readAllBytes(new File(dir, "other(1).txt").toPath()),
                StandardCharsets.UTF_8));

        // asked again, the finished task for that path is found and the file is not listed twice
        manager.loadDownloadItems(files(new CloudFile("/exist1/same.txt", false, 6)), null);
        // The latch is counted down when the manager's database executor reaches this runnable,
        // submitted after the second load, and only then is the list counted.
        CountDownLatch loaded = new CountDownLatch(1);
        manager.submitToDbExecutor(loaded::countDown);
        loaded.await();
        assertEquals(1, manager.getDownloadTasks().stream()
                .filter(t -> "/exist1/same.txt".equals(t.remotePath)).count());
    }

    @Test
    public void aFailedUploadSaysWhy() throws Exception {
        TestAccounts.signIn("fail1");
        // the local file is gone when the upload, waiting for wifi, runs
        setWifiOnly(true);
        Device.mobile();
        File gone = local("fail1-gone.txt", "gone");
        TransferTask missing = upload(gone, "/");
        // Deleted after the task is queued but before it can run.
        gone.delete();
        setWifiOnly(false);
        Device.wifi();
        // With wifi-only off and the device on wifi, the waiting task is taken up again.
        manager.refreshTaskQueues();
        TestWait.until("missing failed", () -> missing.getCurrentState().getState() == 106, 30000);
        // Sub-state 1 here is the same one a download without a server file gets.
        assertEquals(1, missing.getSubState());

        // the cloud space is full
        long quota = TestServer.get().getQuota();
        // A 3-byte quota against the 7 bytes of "too big"; the finally puts the old quota back,
        // since the same server object serves the later tests.
        TestServer.get().setQuota(3);
        try {
            TransferTask full = upload(local("fail1-full.txt", "too big"), "/");
            TestWait.until("full failed", () -> full.getCurrentState().getState() == 106, 30000);
            assertEquals(2, full.getSubState());
        } finally {
            TestServer.get().setQuota(quota);
        }
    }

    /**
     * Queues one upload and waits for a task with the file's name to show in the upload list
     * before returning it; find returns the first task of that name.
     */
    private TransferTask upload(File local, String folder) {
        manager.uploadFiles(Collections.singletonList(Uri.fromFile(local)), folder, null);
        final String name = local.getName();
        TestWait.until("task " + name, () -> find(manager.getUploadTasks(), name) != null);
        return find(manager.getUploadTasks(), name);
    }

    private static File local(String name, String text) throws Exception {
        // Upload sources are written at the root of external storage.
        File f = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static void put(String bduss, String path, String text) throws Exception {
        // Writes straight into the server's folder for the user, creating parent folders for
        // nested paths such as /restart1/kept.txt.
        File f = ServerFiles.of(bduss, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static ArrayList<CloudFile> files(CloudFile... files) {
        ArrayList<CloudFile> list = new ArrayList<CloudFile>();
        Collections.addAll(list, files);
        return list;
    }

    private static void setWifiOnly(boolean on) {
        // The key that held the upload at 100 on mobile data in the tests above.
        ConfigStore2.putBoolean("download_at_wifi", on);
        ConfigStore2.commit();
    }

    static TransferTask find(java.util.List<TransferTask> tasks, String name) {
        // Iterates a copy, so tasks added to the list while the loop runs don't disturb it.
        for (Object o : new ArrayList<Object>(tasks)) {
            TransferTask t = (TransferTask) o;
            if (name.equals(t.getTaskName())) {
                return t;
            }
        }
        return null;
    }

    static int state(java.util.List<TransferTask> tasks, String name) {
        TransferTask t = find(tasks, name);
        // -1 for a task not yet listed, a value no wait here waits for, so the wait keeps polling.
        return t == null ? -1 : t.getCurrentState().getState();
    }
}
