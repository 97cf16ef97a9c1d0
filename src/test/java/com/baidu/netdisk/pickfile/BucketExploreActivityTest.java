/*
 * Follows one album picture from the bucket screen to the server. It starts BucketExploreActivity
 * for an upload to /pics, opens the Camera album, picks its single image, and passes the result
 * back through the bucket screen. The test then hands that result to the task manager as the main
 * screen would. AlbumTestSupport puts the photo in the device album and ServerFiles maps an
 * account's server path to a file, which the final wait reads until it matches the photo's bytes.
 */
package com.baidu.netdisk.pickfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.netdisk.backup.albumbackup.AlbumTestSupport;
import com.baidu.netdisk.task.ServerFiles;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk_ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BucketExploreActivityTest {

    @Test
    public void pickedAlbumImageIsUploadedToTheChosenFolder() throws Exception {
        AlbumTestSupport.setUp();
        String bduss = TestAccounts.signIn("bucketup1");
        File photo = AlbumTestSupport.addPhoto("bucketup1.jpg", "bucketup1 photo bytes");
        // The target folder exists on the server before the upload is asked for.
        ServerFiles.of(bduss, "/pics").mkdirs();

        // as UploadTypeItemListener starts it for "pictures" (position 0)
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BucketExploreActivity.startActivityForUpload(host, "/pics", 0);
        Intent open = shadowOf(host).getNextStartedActivity();
        BucketExploreActivity buckets = Robolectric.buildActivity(BucketExploreActivity.class, open).setup().get();
        final GridView grid = (GridView) buckets.findViewById(R.id.layout_pic_grid);
        // The wait holds until there is at least one bucket and the grid is enabled, and only then
        // clicks.
        TestWait.until("the Camera album", () -> grid.getAdapter().getCount() > 0 && grid.isEnabled());
        BucketAdapter bucketAdapter = (BucketAdapter) grid.getAdapter();
        assertEquals("Camera", bucketAdapter.getItem(0).getPath());
        // Clicking the first bucket makes the bucket screen start the album screen, whose intent
        // is read next.
        grid.performItemClick(bucketAdapter.getView(0, null, grid), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Intent openAlbum = shadowOf(buckets).getNextStartedActivity();
        CategoryFileSelectActivity images = Robolectric.buildActivity(CategoryFileSelectActivity.class, openAlbum)
                .setup().get();
        final ListView list = (ListView) images.findViewById(android.R.id.list);
        TestWait.until("the album's images", () -> list.getAdapter().getCount() > 0);
        // Only one photo was added, so the album holds one image, named after that file.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(photo.getName(), ((FileItem) list.getAdapter().getItem(0)).getName());
        // The click marks the image as picked, and the ok button finishes the album screen with
        // the pick as its result.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        images.findViewById(R.id.button_select_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the album screen hands the pick on to its caller and closes
        shadowOf(buckets).receiveResult(openAlbum, shadowOf(images).getResultCode(), shadowOf(images).getResultIntent());
        // Receiving the album's result makes the bucket screen finish with RESULT_OK and the same
        // list of Uris.
        assertTrue(buckets.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(buckets).getResultCode());
        Intent result = shadowOf(buckets).getResultIntent();
        ArrayList<Uri> files = result.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The single picked photo's Uri, with the chosen folder in TO_UPLOAD_PATH.
        assertEquals(1, files.size());
        // as MyNetdiskActivity.onActivityResult hands the picked files on
        TaskManager.getInstance().uploadFiles(files, result.getStringExtra(FilePickActivity.TO_UPLOAD_PATH), null);

        final byte[] data = Files.readAllBytes(photo.toPath());
        final File onServer = ServerFiles.of(bduss, "/pics/bucketup1.jpg");
        // Waits up to 30000 ms for the server file to exist with the photo's length; the bytes are
        // then compared in full.
        TestWait.until("upload", () -> onServer.isFile() && onServer.length() == data.length, 30000);
        assertArrayEquals(data, Files.readAllBytes(onServer.toPath()));
    }
}
