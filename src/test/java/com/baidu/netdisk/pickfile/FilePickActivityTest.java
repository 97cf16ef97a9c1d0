/*
 * Drives the file-picking screen as a user would, under Robolectric. Each test writes a file to
 * external storage, starts FilePickActivity with a pick intent, and opens folders and the file one
 * row at a time through clickRow. It then presses OK and reads the activity's result. The first
 * test also picks the target folder through SelectFolderActivity and passes that screen's result
 * back by hand. It then hands the returned Uris and path to TaskManager and polls the test server
 * until the uploaded bytes match. clickRow and position keep no state and read the list's adapter
 * again on each call, because rows may not be listed yet when a click is wanted.
 */
package com.baidu.netdisk.pickfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.baidu.netdisk.task.Device;
import com.baidu.netdisk.task.ServerFiles;
import com.baidu.netdisk.task.Services;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestServer;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk_ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FilePickActivityTest {

    @Test
    public void pickedFileIsUploadedToTheChosenFolder() throws Exception {
        Device.wifi();
        String bduss = TestAccounts.signIn("pickup1");
        File dir = new File(Environment.getExternalStorageDirectory(), "pickup1");
        dir.mkdirs();
        // Five MiB from a Random seeded with 1, so the content is the same on every run and the
        // final byte-by-byte comparison has a fixed expectation.
        byte[] data = new byte[5 * 1024 * 1024];
        new Random(1).nextBytes(data);
        File local = new File(dir, "movie.bin");
        Files.write(local.toPath(), data);

        // as UploadTypeItemListener starts it for "local files"
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePickActivity.class)
                .setAction(FilePickActivity.ACTION_PICK_FILES)
                .putExtra(FilePickActivity.FROM_UPLOAD_PATH, "/docs")
                .putExtra(FilePickActivity.FITER_TYPE, FileBrowser.FilterType.EAllFiles.ordinal());
        // setup() takes the activity through create, start and resume, so its views exist before
        // findViewById.
        final FilePickActivity a = Robolectric.buildActivity(FilePickActivity.class, intent).setup().get();
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        // "/" lists the storage roots; the files are on the primary one
        clickRow(list, Environment.getExternalStorageDirectory().getName());
        clickRow(list, "pickup1");
        clickRow(list, "movie.bin");

        // the target folder is confirmed in SelectFolderActivity, opened at the folder the user is in
        ServerFiles.of(bduss, "/docs").mkdirs();
        a.findViewById(R.id.upload_path).performClick();
        // The intent the button launched is kept, because receiveResult needs it as the request
        // the result answers.
        Intent pickFolder = shadowOf(a).getNextStartedActivity();
        SelectFolderActivity folders = Robolectric.buildActivity(SelectFolderActivity.class, pickFolder).setup().get();
        // Services.runStarted runs on each poll so the work the folder screen started can list the
        // folder; the select button becoming enabled marks that the listing is done.
        TestWait.until("folder listed", () -> {
            Services.runStarted();
            return folders.findViewById(R.id.button_select).isEnabled();
        });
        folders.findViewById(R.id.button_select).performClick();
        // Two activities built separately are not linked, so the folder screen's result code and
        // intent are delivered to the picker explicitly.
        shadowOf(a).receiveResult(pickFolder, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
        assertEquals("docs", ((android.widget.Button) a.findViewById(R.id.upload_path)).getText().toString());

        a.findViewById(R.id.button_select_ok).performClick();
        // Runs whatever the OK click posted to the main looper before the result code and intent
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity sa = shadowOf(a);
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
        Intent result = sa.getResultIntent();
        ArrayList<Uri> files = result.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        String to = result.getStringExtra(FilePickActivity.TO_UPLOAD_PATH);
        assertEquals(1, files.size());
        // as MyNetdiskActivity.onActivityResult hands the picked files on
        TaskManager.getInstance().uploadFiles(files, to, null);

        final File onServer = ServerFiles.of(bduss, "/docs/movie.bin");
        // Polls for up to 30000 ms until the server file exists at the full 5 MiB length;
        // comparing bytes earlier could read a partly written file.
        TestWait.until("upload", () -> onServer.isFile() && onServer.length() == data.length, 30000);
        assertArrayEquals(data, Files.readAllBytes(onServer.toPath()));
    }

    @Test
    public void pickWithoutAProposedUploadFolder() throws Exception {
        Device.wifi();
        File dir = new File(Environment.getExternalStorageDirectory(), "pickup2");
        dir.mkdirs();
        File local = new File(dir, "notes.txt");
        Files.write(local.toPath(), "notes".getBytes("UTF-8"));

        // a pick request that proposes no upload folder
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePickActivity.class)
                .setAction(FilePickActivity.ACTION_PICK_FILES);
        final FilePickActivity a = Robolectric.buildActivity(FilePickActivity.class, intent).setup().get();
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        clickRow(list, Environment.getExternalStorageDirectory().getName());
        clickRow(list, "pickup2");
        clickRow(list, "notes.txt");

        a.findViewById(R.id.button_select_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        ArrayList<Uri> files = shadowOf(a).getResultIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Uri.fromFile gives a file: Uri of the local path, so the result names the picked file
        // directly even when no upload folder was proposed.
        assertEquals(Uri.fromFile(local), files.get(0));
    }

    /**
     * Waits until a row with this name is in the adapter, then looks the position up again and
     * clicks it with a freshly built row view. Idling the main looper afterwards lets the click's
     * work, such as opening a folder, finish before the next clickRow looks for rows.
     */
    private static void clickRow(final ListView list, final String name) {
        TestWait.until("row " + name, () -> position(list, name) >= 0);
        int p = position(list, name);
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the index of the first FileItem whose name equals name exactly (case matters).
     * Returns -1 when no adapter is set yet or nothing matches, and null items are skipped.
     */
    private static int position(ListView list, String name) {
        if (list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FileItem item = (FileItem) list.getAdapter().getItem(i);
            if (item != null && name.equals(item.getName())) {
                return i;
            }
        }
        return -1;
    }
}
