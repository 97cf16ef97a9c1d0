/*
 * Tests ImagePagerActivity as the file list opens it. openFromFileList writes three single-color
 * PNG images and a text file into the user's folder on the test server, each with a different
 * modification time. It then runs FileSystemService's diff so the content provider lists the four
 * files, finds the tapped row in the sorted cursor, and passes cursor and position to
 * OpenFileHelper.showImagePreview. The pager is built from the intent that call started. Each
 * image has its own color and size, so a pixel or the width of the shown bitmap tells which file
 * is on screen; native graphics mode makes encoding, decoding and getPixel work on real pixels.
 * The tests drive swipes and double taps with real touch events, and run
 * ImagePreviewActivityOriginalDialog to fetch the full original, passing its result back to the
 * pager.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.baidu.netdisk.provider.CloudUris;
import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk.service.FileSystemService;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestServer;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.SettingUtils;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk.util.openfile.FileImagePreviewBeanLoader;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk_ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The image preview as the file list opens it: the list's cursor (filled by the app's own diff from
 * the server stand-in) handed to OpenFileHelper.showImagePreview, as MyNetdiskActivity.onItemClick
 * does, and ImagePagerActivity started with the intent that builds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePagerActivityTest {

    /**
     * ARGB colors, one per image, so reading one pixel of the shown bitmap tells which file is
     * displayed.
     */
    private static final int RED = 0xffff0000;
    private static final int GREEN = 0xff00ff00;
    private static final int BLUE = 0xff0000ff;

    /**
     * Set by openFromFileList to the user's folder on the server; later steps read, delete and
     * rewrite files there.
     */
    private File serverFiles;

    @Test
    public void opensTheTappedImageOfTheFileList() throws Exception {
        ImagePagerActivity pager = openFromFileList("pager_open", "b.png");

        // three images of the four files, newest first; the pager stands on the tapped one
        assertEquals(3, pager.mPager.getAdapter().getCount());
        // Newest first gives c.jpg, b.png, a.jpg, so tapping b.png opens index 1.
        assertEquals(1, pager.mPager.getCurrentItem());
        assertEquals("b.png", ((TextView) pager.findViewById(R.id.imagepage_title)).getText().toString());
        // The corner pixel of b.png's thumbnail is green.
        assertEquals(GREEN, shownBitmap(pager).getPixel(0, 0));
    }

    @Test
    public void swipesToTheNextAndPreviousImage() throws Exception {
        final ImagePagerActivity pager = openFromFileList("pager_swipe", "b.png");

        // A swipe with direction -1 drags from right to left and moves to the next, older image:
        // from index 1 to index 2, which is a.jpg.
        swipe(pager, -1);
        assertEquals(2, pager.mPager.getCurrentItem());
        assertEquals("a.jpg", ((TextView) pager.findViewById(R.id.imagepage_title)).getText().toString());
        // The thumbnail loads after the page changes, so the red pixel is polled for.
        TestWait.until("the next thumbnail", () -> shownBitmap(pager).getPixel(0, 0) == RED);

        // Two swipes back move from index 2 to 1 to 0, which is c.jpg, whose thumbnail is blue.
        swipe(pager, 1);
        swipe(pager, 1);
        assertEquals(0, pager.mPager.getCurrentItem());
        assertEquals("c.jpg", ((TextView) pager.findViewById(R.id.imagepage_title)).getText().toString());
        TestWait.until("the previous thumbnail", () -> shownBitmap(pager).getPixel(0, 0) == BLUE);
    }

    @Test
    public void doubleTapZoomsTheImage() throws Exception {
        ImagePagerActivity pager = openFromFileList("pager_zoom", "c.jpg");
        android.widget.ImageView image = pager.getCurrentImageView();
        // The drawn scale before any zoom, used as the reference for the 2x check.
        float fitted = scaleOf(image);

        doubleTap(pager);
        // The position controller's scale is relative to the fitted image: 2 after one double tap,
        // so the drawn width doubles.
        assertEquals(2f, pager.mPositionController.getCurrentScale(), 0.001f);
        assertEquals(2 * fitted, scaleOf(image), 0.001f);

        // a second double tap goes back to the fitted image
        doubleTap(pager);
        assertEquals(1f, pager.mPositionController.getCurrentScale(), 0.001f);
        assertEquals(fitted, scaleOf(image), 0.001f);
    }

    @Test
    public void downloadsTheOriginalImage() throws Exception {
        final ImagePagerActivity pager = openFromFileList("pager_original", "b.png");

        // The Original button starts ImagePreviewActivityOriginalDialog for a result, and the test
        // builds that dialog from the captured intent.
        pager.findViewById(R.id.imagepage_original).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request =
                shadowOf(pager).getNextStartedActivityForResult();
        assertEquals(ImagePreviewActivityOriginalDialog.class.getName(),
                request.intent.getComponent().getClassName());
        final ImagePreviewActivityOriginalDialog dialog = Robolectric.buildActivity(
                ImagePreviewActivityOriginalDialog.class, request.intent).setup().get();
        // The progress dialog shows while the download runs, and the activity finishes once it is
        // done.
        assertTrue(dialog.mOpeningDialog.isShowing());
        TestWait.until("the original", dialog::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        File original = new File(dialog.downloadFilePath);
        // The downloaded file must match the server's b.png byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(serverFiles, "b.png").toPath()),
                Files.readAllBytes(original.toPath()));

        // Passing the result back marks the current bean as original and points its display URL at
        // the downloaded file.
        shadowOf(pager).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(pager.currentBean.isOriginal());
        assertEquals(Uri.fromFile(original).toString(), pager.currentBean.getDisplayUrl());
        // Polls until the shown bitmap is 50 pixels wide and green, the size and color b.png was
        // written with.
        TestWait.until("the original shown", () -> shownBitmap(pager) != null
                && shownBitmap(pager).getWidth() == 50 && shownBitmap(pager).getPixel(0, 0) == GREEN);
    }

    @Test
    public void originalMissingOnTheServerIsCancelledWithNoCacheLeft() throws Exception {
        final ImagePagerActivity pager = openFromFileList("pager_missing", "a.jpg");
        // The bytes are kept so the file can be put back later in the same test.
        byte[] bytes = Files.readAllBytes(new File(serverFiles, "a.jpg").toPath());
        // Deleting the file after the list has loaded leaves the pager with an entry whose
        // original the server no longer has.
        assertTrue(new File(serverFiles, "a.jpg").delete());

        ImagePreviewActivityOriginalDialog dialog = fetchOriginal(pager);
        // A missing original ends the dialog with RESULT_CANCELED and the source_file_not_found
        // toast.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertEquals(pager.getString(R.string.source_file_not_found), ShadowToast.getTextOfLatestToast());
        final ImagePreviewActivityOriginalDialog failed = dialog;
        // No file may remain at the dialog's download path; this is polled for.
        TestWait.until("no cache file left", () -> !new File(failed.downloadFilePath).exists());
        // After the cancelled result, the bean is still not marked original.
        assertFalse(pager.currentBean.isOriginal());

        // back on the server: fetched; asked again, the preview says it already has it
        write(new File(serverFiles, "a.jpg"), bytes);
        dialog = fetchOriginal(pager);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(pager.currentBean.isOriginal());
        // Drains the shadow's queue of started activities so the check below sees only starts
        // caused by the next click.
        while (shadowOf(pager).getNextStartedActivity() != null) {
            // forget the starts seen so far
        }
        pager.findViewById(R.id.imagepage_original).performClick();
        // Once the original is fetched, the button starts nothing and shows the
        // already_original_pic toast instead.
        assertEquals(null, shadowOf(pager).getNextStartedActivity());
        assertEquals(pager.getString(R.string.already_original_pic), ShadowToast.getTextOfLatestToast());
    }

    /** Presses Original, runs the dialog it starts to its end and hands its result back. */
    private static ImagePreviewActivityOriginalDialog fetchOriginal(ImagePagerActivity pager) {
        pager.findViewById(R.id.imagepage_original).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request =
                shadowOf(pager).getNextStartedActivityForResult();
        final ImagePreviewActivityOriginalDialog dialog = Robolectric.buildActivity(
                ImagePreviewActivityOriginalDialog.class, request.intent).setup().get();
        // Waits for the dialog to finish by itself. Its result code is then passed back, whatever
        // it is, so callers check it.
        TestWait.until("the original dialog", dialog::isFinishing);
        shadowOf(pager).receiveResult(request.intent, shadowOf(dialog).getResultCode(), null);
        return dialog;
    }

    /**
     * Measures how wide the drawable is drawn compared with its own width. A horizontal segment of
     * the intrinsic width is mapped through the drawing matrix, and the mapped width is divided by
     * the original. For example, a 60-pixel image drawn 120 wide gives 2. For scale types other
     * than MATRIX, the fit-center mapping from fitCenter is used.
     */
    private static float scaleOf(android.widget.ImageView image) {
        android.graphics.RectF r = new android.graphics.RectF(0, 0, image.getDrawable().getIntrinsicWidth(), 0);
        android.graphics.Matrix m = image.getScaleType() == android.widget.ImageView.ScaleType.MATRIX
                ? image.getImageMatrix() : fitCenter(image);
        m.mapRect(r);
        return r.width() / image.getDrawable().getIntrinsicWidth();
    }

    /**
     * Maps the drawable's bounds into the view's size, keeping the aspect ratio and centering the
     * image. For example, a 60x60 image in a 480x800 view is scaled by 8, the smaller of 480/60
     * and 800/60.
     */
    private static android.graphics.Matrix fitCenter(android.widget.ImageView image) {
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.setRectToRect(new android.graphics.RectF(0, 0, image.getDrawable().getIntrinsicWidth(),
                image.getDrawable().getIntrinsicHeight()), new android.graphics.RectF(0, 0, image.getWidth(),
                image.getHeight()), android.graphics.Matrix.ScaleToFit.CENTER);
        return m;
    }

    /** A finger drag across the screen: direction -1 towards the next page, 1 towards the previous. */
    private static void swipe(ImagePagerActivity pager, int direction) {
        android.view.View root = pager.getWindow().getDecorView();
        float w = root.getWidth();
        float y = root.getHeight() / 2f;
        // Direction -1 starts at 90% of the width and ends at 10%, direction 1 the reverse, both
        // at mid-height.
        float from = direction < 0 ? w * 0.9f : w * 0.1f;
        float to = direction < 0 ? w * 0.1f : w * 0.9f;
        long down = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 10 ms apart, each covering a tenth of the distance, make a steady drag, and
        // the UP event follows at 110 ms.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + i * 10,
                    android.view.MotionEvent.ACTION_MOVE, from + (to - from) * i / 10f, y, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 110, android.view.MotionEvent.ACTION_UP, to, y, 0));
        // Advances the main looper's clock by one second and runs what falls due, so the pager's
        // settling scroll completes.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Two quick taps in the middle of the screen. */
    private static void doubleTap(ImagePagerActivity pager) {
        android.view.View root = pager.getWindow().getDecorView();
        float x = root.getWidth() / 2f;
        float y = root.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // Each tap lasts 50 ms and the second one starts 150 ms after the first, close enough for
        // the two to count as a double tap.
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t + 150, t + 150, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t + 150, t + 200, android.view.MotionEvent.ACTION_UP, x, y, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    private ImagePagerActivity openFromFileList(String user, String tapped) throws Exception {
        // a phone's storage: mounted, with room in the app's cache folder (Robolectric reports neither)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The cache folder reports 100000 blocks in total, free and available.
        org.robolectric.shadows.ShadowStatFs.registerStats(
                SettingUtils.getCacheDirectory(RuntimeEnvironment.getApplication()), 100000, 100000, 100000);
        final String bduss = TestAccounts.signIn(user);
        ConfigStore2.reload(); // the user's own settings (diff cursor), as Navigate loads them after a sign-in
        serverFiles = new File(userDir(bduss), "files");
        serverFiles.mkdirs();
        write(new File(serverFiles, "a.jpg"), png(RED, 40));
        write(new File(serverFiles, "b.png"), png(GREEN, 50));
        write(new File(serverFiles, "c.jpg"), png(BLUE, 60));
        // A non-image file, so the list holds four rows while the pager shows only three pages.
        write(new File(serverFiles, "notes.txt"), "hi".getBytes(StandardCharsets.UTF_8));
        // Ages of 30, 20 and 10 seconds make c.jpg the newest and a.jpg the oldest.
        new File(serverFiles, "a.jpg").setLastModified(System.currentTimeMillis() - 30000);
        new File(serverFiles, "b.png").setLastModified(System.currentTimeMillis() - 20000);
        new File(serverFiles, "c.jpg").setLastModified(System.currentTimeMillis() - 10000);

        // the file list's refresh: the diff service fills the file cache the list reads
        final Application app = RuntimeEnvironment.getApplication();
        FileSystemServiceHelper.startDiff(app, null);
        Intent service;
        // Skips any other started services until the diff intent; if none is found, service
        // becomes null and getAction throws.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!"com.baidu.netdisk.ACTION_DIFF".equals(service.getAction()));
        // The diff runs in FileSystemService, built and started by hand because Robolectric does
        // not run started services.
        Robolectric.buildService(FileSystemService.class, service).create().startCommand(0, 1);
        final Uri uri = CloudUris.getPathUri("/", bduss);
        final Cursor[] list = new Cursor[1];
        // The provider is queried again on each poll until it holds all four files, using the
        // app's sort rule so positions match the list.
        TestWait.until("the file list", () -> {
            list[0] = app.getContentResolver().query(uri, FileSystemContract.Query.PROJECTION, null, null,
                    NetDiskUtils.getSortRule());
            return list[0].getCount() == 4;
        });

        // the tapped row, as MyNetdiskActivity.onItemClick hands it over
        Cursor cursor = list[0];
        // The tapped file's position in that order; it stays -1 if no row has that name.
        int position = -1;
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            if (tapped.equals(cursor.getString(FileSystemContract.Query.FILE_NAME))) {
                position = cursor.getPosition();
                break;
            }
        }
        // A plain FragmentActivity is enough to host the call and capture the intent it starts.
        FragmentActivity fileList = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OpenFileHelper.getInstance().showImagePreview(fileList, new FileImagePreviewBeanLoader(cursor, position));
        cursor.close();
        Intent intent = shadowOf(fileList).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());

        final ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        // Returns only once the first thumbnail is on screen.
        TestWait.until("the thumbnail", () -> shownBitmap(pager) != null);
        return pager;
    }

    /** The bitmap the current page shows, once loaded. */
    static Bitmap shownBitmap(ImagePagerActivity pager) {
        android.widget.ImageView view = pager.getCurrentImageView();
        // Null until the current page's view exists and holds a BitmapDrawable, so callers poll
        // it.
        return view != null && view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** The folder the server stand-in keeps the user of this session token in (see CloudServer). */
    static File userDir(String bduss) throws Exception {
        return TestServer.userDir(bduss);
    }

    /**
     * Encodes a size-by-size square filled with one color as PNG; the size tells the originals
     * apart by width, for example 50 for b.png.
     */
    static byte[] png(int color, int size) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Creates or overwrites the file with exactly these bytes.
     */
    static void write(File f, byte[] bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(bytes);
        out.close();
    }
}
