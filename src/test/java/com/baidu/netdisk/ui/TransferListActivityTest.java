package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Device.wifi();
        String bduss = TestAccounts.signIn("list1");
        File f = ServerFiles.of(bduss, "/list1/here.txt");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), "here".getBytes(StandardCharsets.UTF_8));
        ArrayList<CloudFile> files = new ArrayList<CloudFile>();
        files.add(new CloudFile("/list1/here.txt", false, 4));
        files.add(new CloudFile("/list1/gone.txt", false, 9));
        TaskManager.getInstance().loadDownloadItems(files, null);
        TestWait.until("both ended", () -> state("here.txt") == 110 && state("gone.txt") == 106, 30000);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferListActivity.class)
                .putExtra(TransferListActivity.TASK_LIST_TYPE, TransferListActivity.ID_DOWNLOAD_TASK);
        TransferListActivity a = Robolectric.buildActivity(TransferListActivity.class, intent).setup().get();
        final ExpandableListView list = (ExpandableListView) a.findViewById(R.id.download_task_list_view);
        TestWait.until("groups", () -> list.getExpandableListAdapter().getGroupCount() == 2);
        ExpandableTaskAdapter adapter = (ExpandableTaskAdapter) list.getExpandableListAdapter();
        View failed = adapter.getChildView(0, 0, true, null, list);
        assertEquals("gone.txt", ((TextView) failed.findViewById(R.id.title)).getText().toString());
        assertEquals(a.getString(R.string.remote_file_not_found),
                ((TextView) failed.findViewById(R.id.task_status)).getText().toString());
        View done = adapter.getChildView(1, 0, true, null, list);
        assertEquals("here.txt", ((TextView) done.findViewById(R.id.title)).getText().toString());
    }

    static int state(String name) {
        for (Object o : TaskManager.getInstance().getDownloadTasks()) {
            TransferTask t = (TransferTask) o;
            if (name.equals(t.getTaskName())) {
                return t.getCurrentState().getState();
            }
        }
        return -1;
    }
}
