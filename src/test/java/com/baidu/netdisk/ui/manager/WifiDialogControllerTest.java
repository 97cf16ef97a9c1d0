/*
 * Checks the alert shown when an upload is queued on mobile data. Choosing its wifi-only button
 * keeps the wifi-only setting, shows a toast and leaves the upload in state 100. Switching to wifi
 * and refreshing TaskManager's queues then runs the upload until the file is on the server. The
 * alert is found among the views held by Robolectric's window manager, and tasks are looked up by
 * name. Cleanup removes the task and turns the setting off again whether or not the test passes.
 */
package com.baidu.netdisk.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.baidu.netdisk.task.Device;
import com.baidu.netdisk.task.ServerFiles;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk_ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WifiDialogControllerTest {

    @Test
    public void onMobileDataTheUserKeepsTransfersForWifi() throws Exception {
        Device.mobile();
        String bduss = TestAccounts.signIn("wifi1");
        File local = new File(Environment.getExternalStorageDirectory(), "wifi1.txt");
        Files.write(local.toPath(), "on wifi".getBytes(StandardCharsets.UTF_8));
        TaskManager manager = TaskManager.getInstance();
        try {
            manager.uploadFiles(Collections.singletonList(Uri.fromFile(local)), "/", null);
            // the mobile-data alert shows over the app
            TestWait.until("alert", () -> WifiDialogController.getInstance().isShowing());
            View alert = alertView();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wifi_dialog_start_wifi_only),
                    ((android.widget.Button) alert.findViewById(R.id.dialog_button_ok)).getText().toString());

            // "wifi only": the setting is kept and the upload waits
            alert.findViewById(R.id.dialog_button_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(WifiDialogController.getInstance().isShowing());
            assertTrue(NetDiskUtils.isDownloadAtWifi());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wifi_download_upload_only_open_toast),
                    ShadowToast.getTextOfLatestToast());
            TransferTask task = find(manager, "wifi1.txt");
            // This is checked before the network switch, so state 100 reflects the choice made on
            // mobile data alone.
            assertEquals(100, task.getCurrentState().getState());

            // on wifi the queue runs
            Device.wifi();
            // refreshTaskQueues comes after the switch so that the queue is looked at again under
            // wifi. "on wifi" is 7 bytes, so a server file of length 7 means the whole upload
            // arrived.
            manager.refreshTaskQueues();
            final File onServer = ServerFiles.of(bduss, "/wifi1.txt");
            TestWait.until("uploaded", () -> onServer.length() == 7, 30000);
        } finally {
            // deleted as from the transfer list, so no task of this user stays in TaskManager for the next test
            TransferTask left = find(manager, "wifi1.txt");
            // find returns null if the task was never queued or is already gone, so the removal is
            // guarded.
            if (left != null) {
                manager.removeTasks(Collections.singletonList(left.taskId));
            }
            com.baidu.netdisk.util.config.ConfigStore2.putBoolean("download_at_wifi", false);
            com.baidu.netdisk.util.config.ConfigStore2.commit();
        }
    }

    private static View alertView() {
        // Scans every view that Robolectric's window manager holds and returns the first one
        // containing dialog_button_ok; it fails the test when none does.
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.dialog_button_ok) != null) {
                return v;
            }
        }
        throw new AssertionError("no alert window");
    }

    private static TransferTask find(TaskManager manager, String name) {
        // Iterates over a copy of the upload list so that tasks changing during the loop don't
        // disturb it. It returns null when no task has this name.
        for (Object o : new java.util.ArrayList<Object>(manager.getUploadTasks())) {
            if (name.equals(((TransferTask) o).getTaskName())) {
                return (TransferTask) o;
            }
        }
        return null;
    }
}
