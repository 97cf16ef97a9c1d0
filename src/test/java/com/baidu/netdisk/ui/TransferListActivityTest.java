/*
 * Exercises TransferListActivity's download and upload tabs against real TaskManager tasks and the
 * test cloud server. One test runs two downloads to their end, one for a file written on the
 * server and one for a file never written, and checks how each is grouped and labelled. Two tests
 * queue an upload while wifi-only transfers are on and the device is on mobile data. They then
 * pause, resume, finish and remove it through a row's button, or pause it through the group's
 * pause-all button. The helpers search TaskManager's task lists by name and advance the main
 * looper past the list's update throttle.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.netdisk.download.CloudFile;
import com.baidu.netdisk.task.Device;
import com.baidu.netdisk.task.ServerFiles;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk_ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TransferListActivityTest {

    @Test
    public void downloadTabShowsFinishedAndFailedTasks() throws Exception {
        Device.wifi();
        String bduss = TestAccounts.signIn("list1");
        File f = ServerFiles.of(bduss, "/list1/here.txt");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), "here".getBytes(StandardCharsets.UTF_8));
        ArrayList<CloudFile> files = new ArrayList<CloudFile>();
        // Only here.txt exists on the server (4 bytes, matching its listed size). gone.txt, listed
        // at 9 bytes, has no file, and the test expects its row to read remote_file_not_found.
        files.add(new CloudFile("/list1/here.txt", false, 4));
        files.add(new CloudFile("/list1/gone.txt", false, 9));
        TaskManager.getInstance().loadDownloadItems(files, null);
        // Waits up to 30 s for here.txt to reach state 110 and gone.txt state 106, the pair this
        // wait labels as both ended. The activity is opened only after that, so its first load
        // already holds both tasks.
        TestWait.until("both ended", () -> state("here.txt") == 110 && state("gone.txt") == 106, 30000);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferListActivity.class)
                .putExtra(TransferListActivity.TASK_LIST_TYPE, TransferListActivity.ID_DOWNLOAD_TASK);
        TransferListActivity a = Robolectric.buildActivity(TransferListActivity.class, intent).setup().get();
        final ExpandableListView list = (ExpandableListView) a.findViewById(R.id.download_task_list_view);
        // Each poll runs reloaded, which idles past the loader's throttle. Two groups are
        // expected: the failed task is the first child of group 0 and the finished one is the
        // first child of group 1.
        TestWait.until("groups", () -> reloaded((ExpandableTaskAdapter) list.getExpandableListAdapter()) == 2);
        ExpandableTaskAdapter adapter = (ExpandableTaskAdapter) list.getExpandableListAdapter();
        View failed = adapter.getChildView(0, 0, true, null, list);
        assertEquals("gone.txt", ((TextView) failed.findViewById(R.id.title)).getText().toString());
        assertEquals(a.getString(R.string.remote_file_not_found),
                ((TextView) failed.findViewById(R.id.task_status)).getText().toString());
        View done = adapter.getChildView(1, 0, true, null, list);
        assertEquals("here.txt", ((TextView) done.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void uploadTabPausesResumesAndRemovesATask() throws Exception {
        // The finally block turns the wifi-only setting back off, because
        // uploadTabWithUploadWaitingForWifi switched it on and a later test would otherwise start
        // with transfers held for wifi.
        try {
            TransferListActivity a = uploadTabWithUploadWaitingForWifi("list2", "list two");
            String bduss = com.baidu.netdisk.account.AccountUtils.getInstance().getBduss();
            ExpandableListView list = (ExpandableListView) a.findViewById(R.id.upload_task_list_view);
            ExpandableTaskAdapter adapter = (ExpandableTaskAdapter) list.getExpandableListAdapter();
            View row = adapter.getChildView(0, 0, true, null, list);
            // With wifi-only on and the device on mobile data, the queued upload's row reads
            // waiting_for_wifi.
            assertEquals(a.getString(R.string.waiting_for_wifi), text(row, R.id.task_status));

            // pause
            row.findViewById(R.id.btn_box).performClick();
            // The click takes effect on the task later, so this polls for state 105. The row is
            // then built again from the adapter to read its current status.
            TestWait.until("paused", () -> upload("list2.txt").getCurrentState().getState() == 105);
            row = adapter.getChildView(0, 0, true, null, list);
            assertEquals(a.getString(R.string.upload_pause), text(row, R.id.task_status));

            // back on wifi, resume: the upload runs to the end
            Device.wifi();
            Thread.sleep(900);
            row.findViewById(R.id.btn_box).performClick();
            final File onServer = ServerFiles.of(bduss, "/list2.txt");
            // "list two" is 8 bytes in UTF-8, so a server file of length 8 together with state 110
            // means the whole upload arrived; up to 30 s are allowed.
            TestWait.until("uploaded", () -> onServer.length() == 8 && upload("list2.txt").getCurrentState().getState() == 110, 30000);

            // remove the checked finished task as the edit bar's delete does (TransferOperationTask: the
            // edit bar itself needs the MainActivity tab host, which Robolectric cannot run)
            a.updateTaskList();
            // After updateTaskList, exactly one group must remain, and its first child must be the
            // task in state 110 before it can be checked.
            TestWait.until("finished row", () -> reloaded(adapter) == 1 && adapter.getChild(0, 0).getCurrentState().getState() == 110);
            // Check mode lets performCheckedItemClick mark child (0, 0), which leaves exactly one
            // task in the checked list that is handed to removeTasks.
            adapter.setCheckMode(true);
            adapter.performCheckedItemClick(0, 0);
            assertEquals(1, adapter.getCheckedListSize());
            TaskManager.getInstance().removeTasks(adapter.getCheckedList());
            // The task is gone from TaskManager's upload list right after removeTasks. The list
            // only catches up after refreshAll and another throttled reload, ending with no
            // groups, while the file stays on the server.
            assertEquals(null, upload("list2.txt"));
            adapter.refreshAll();
            TestWait.until("removed", () -> reloaded(adapter) == 0);
            assertTrue(onServer.isFile());
    
        } finally {
            com.baidu.netdisk.util.config.ConfigStore2.putBoolean("download_at_wifi", false);
            com.baidu.netdisk.util.config.ConfigStore2.commit();
        }
    }

    @Test
    public void uploadTabPausesAllFromTheRunningGroupsButton() throws Exception {
        try {
            TransferListActivity a = uploadTabWithUploadWaitingForWifi("list3", "list three");
            ExpandableListView list = (ExpandableListView) a.findViewById(R.id.upload_task_list_view);
            ExpandableTaskAdapter adapter = (ExpandableTaskAdapter) list.getExpandableListAdapter();
            // The header of group 0 counts one running upload in its left text, and its right
            // button is the visible pause-all.
            View bar = adapter.getGroupView(0, true, null, list);
            assertEquals(a.getString(R.string.uploading, 1), text(bar, R.id.left_text));
            Button pauseAll = (Button) bar.findViewById(R.id.right_button);
            assertEquals(View.VISIBLE, pauseAll.getVisibility());
            assertEquals(a.getString(R.string.all_pause_upload), pauseAll.getText().toString());

            pauseAll.performClick();
            // After pause-all reaches the task (state 105), the task is removed by its id so that
            // it does not stay in TaskManager.
            TestWait.until("paused", () -> upload("list3.txt").getCurrentState().getState() == 105);
            ArrayList<Integer> ids = new ArrayList<Integer>();
            ids.add(Integer.valueOf(upload("list3.txt").taskId));
            TaskManager.getInstance().removeTasks(ids);
        } finally {
            com.baidu.netdisk.util.config.ConfigStore2.putBoolean("download_at_wifi", false);
            com.baidu.netdisk.util.config.ConfigStore2.commit();
        }
    }

    /**
     * Wifi-only transfers on and the device on mobile data: NAME.txt, queued for upload, waits for
     * wifi. @return the upload tab, showing its row
     */
    private static TransferListActivity uploadTabWithUploadWaitingForWifi(String name, String content)
            throws Exception {
        // The wifi-only setting is committed and the device is put on mobile data before signing
        // in and queueing, so the upload starts out held for wifi instead of running.
        com.baidu.netdisk.util.config.ConfigStore2.putBoolean("download_at_wifi", true);
        com.baidu.netdisk.util.config.ConfigStore2.commit();
        Device.mobile();
        TestAccounts.signIn(name);
        // The file goes to external storage. Its name plus .txt is also the task name that
        // upload() searches for and the path it gets at the server root.
        File local = new File(android.os.Environment.getExternalStorageDirectory(), name + ".txt");
        Files.write(local.toPath(), content.getBytes(StandardCharsets.UTF_8));
        ArrayList<android.net.Uri> uris = new ArrayList<android.net.Uri>();
        uris.add(android.net.Uri.fromFile(local));
        TaskManager.getInstance().uploadFiles(uris, "/", null);
        // The task can appear after uploadFiles returns, so this polls TaskManager's upload list
        // for it.
        TestWait.until("task queued", () -> upload(name + ".txt") != null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferListActivity.class)
                .putExtra(TransferListActivity.TASK_LIST_TYPE, TransferListActivity.ID_UPLOAD_TASK);
        TransferListActivity a = Robolectric.buildActivity(TransferListActivity.class, intent).setup().get();
        final ExpandableListView list = (ExpandableListView) a.findViewById(R.id.upload_task_list_view);
        // A single group means the queued upload's row has been loaded before the activity is
        // returned.
        TestWait.until("row", () -> reloaded((ExpandableTaskAdapter) list.getExpandableListAdapter()) == 1);
        return a;
    }

    /** Lets the list's loader deliver after its one-second update throttle; @return the group count */
    private static int reloaded(ExpandableTaskAdapter adapter) {
        // 1100 ms of main-looper time is 100 ms past the one-second throttle, so any pending
        // reload is delivered before the group count is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        return adapter.getGroupCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static TransferTask upload(String name) {
        // Iterates over a copy of the upload list so that changes made while tasks run don't
        // disturb the loop. It returns the first task with this name, or null.
        for (Object o : new ArrayList<Object>(TaskManager.getInstance().getUploadTasks())) {
            TransferTask t = (TransferTask) o;
            if (name.equals(t.getTaskName())) {
                return t;
            }
        }
        return null;
    }

    static int state(String name) {
        // Searches the download tasks the same way but returns the state code, or -1 when no task
        // has this name, so a wait can compare the result directly without a null check.
        for (Object o : TaskManager.getInstance().getDownloadTasks()) {
            TransferTask t = (TransferTask) o;
            if (name.equals(t.getTaskName())) {
                return t.getCurrentState().getState();
            }
        }
        return -1;
    }
}
