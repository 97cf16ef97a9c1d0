/*
 * Drives ReceiveShareFileActivity the way a share from another app would, then waits until the
 * uploads it queues appear in the signed-in user's server-side file tree. Each test signs in and
 * prepares local files or a contacts provider. It then passes an Intent to share(), which first
 * checks that the package manager resolves it to this exported activity. Polls with TestWait run
 * the started services on every pass, because under Robolectric nothing runs them by itself.
 * Server contents are read back as plain files through ServerFiles and compared byte for byte or
 * as sorted path sets.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;

import com.baidu.netdisk.task.Device;
import com.baidu.netdisk.task.ServerFiles;
import com.baidu.netdisk.task.Services;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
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
        // The 300 KiB body comes from Random seeded with 7, so every run uploads the same bytes
        // and a failed comparison can be repeated.
        byte[] data = new byte[300 * 1024];
        new Random(7).nextBytes(data);
        File note = local("report.txt", data);
        File photo = local("photo.jpg", new byte[] {1, 2, 3});
        File song = local("song.mp3", new byte[] {4, 5, 6, 7});

        // as another app shares one file with the netdisk: documents go to "/我的文档"
        ReceiveShareFileActivity a = share(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(note)));
        File onServer = ServerFiles.of(bduss, "/\u6211\u7684\u6587\u6863/report.txt");
        // Each poll runs the services started so far before it checks. The check needs the full
        // length and not just existence, so a partly written file does not end the wait. 30000 ms
        // bounds the wait.
        TestWait.until("upload", () -> {
            Services.runStarted();
            return onServer.isFile() && onServer.length() == data.length;
        }, 30000);
        assertArrayEquals(data, Files.readAllBytes(onServer.toPath()));
        // After handing the share on, the activity is expected to be finishing rather than staying
        // on screen.
        assertTrue(a.isFinishing());

        // then a photo and a song: they go to their folders, and the finished upload stays done
        share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(
                Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(photo), Uri.fromFile(song)))));
        // The expected tree still holds report.txt from the first share, so the final check also
        // covers that the earlier upload was not sent again.
        TreeSet<String> expected = new TreeSet<>(Arrays.asList("/\u6211\u7684\u6587\u6863/report.txt",
                "/\u6211\u7684\u7167\u7247/photo.jpg", "/\u6211\u7684\u97f3\u4e50/song.mp3"));
        File root = ServerFiles.of(bduss, "");
        TestWait.until("uploads", () -> {
            Services.runStarted();
            // The wait also needs an empty queue, so a task still running cannot add a file after
            // the comparison.
            return serverFiles(root).containsAll(expected) && TaskManager.getInstance().isQueueEmpty(true);
        }, 30000);
        // This is exact equality rather than containsAll: any extra file, such as a second copy
        // under a new name, fails the test.
        assertEquals(expected, serverFiles(root));
    }

    @Test
    public void twoSharedContactsOfTheSameNameAreBothUploaded() throws Exception {
        Device.wifi();
        String bduss = TestAccounts.signIn("sharein2");
        // Registers TwoContacts under the contacts authority, so the activity's reads of contacts
        // URIs are answered by this provider.
        Robolectric.setupContentProvider(TwoContacts.class, ContactsContract.AUTHORITY);
        new File(AppConfig.storageRootPath).mkdirs(); // the app's folder on the phone, where vCards are written

        // the contacts app shares two contacts, both named "Li Lei", as vCards
        share(new Intent(Intent.ACTION_SEND).setType(Contacts.CONTENT_VCARD_TYPE).putExtra(Intent.EXTRA_STREAM,
                Uri.withAppendedPath(Contacts.CONTENT_MULTI_VCARD_URI, Uri.encode("k1:k2"))));
        File first = ServerFiles.of(bduss, "/Li Lei.vcf");
        // Two contacts with one display name must not overwrite each other: the second is expected
        // under the same name with "_1" appended.
        File second = ServerFiles.of(bduss, "/Li Lei_1.vcf");
        TestWait.until("uploads", () -> {
            Services.runStarted();
            return first.isFile() && second.isFile() && TaskManager.getInstance().isQueueEmpty(true);
        }, 30000);
        // The contents are compared as sets because the test does not fix which contact gets the
        // suffixed name.
        assertEquals(new TreeSet<>(Arrays.asList(TwoContacts.vcard("k1"), TwoContacts.vcard("k2"))),
                new TreeSet<>(Arrays.asList(new String(Files.readAllBytes(first.toPath()), StandardCharsets.UTF_8),
                        new String(Files.readAllBytes(second.toPath()), StandardCharsets.UTF_8))));
    }

    /** The phone's contacts provider as a share reads it: two contacts named alike, and their vCards. */
    public static class TwoContacts extends ContentProvider {
        /**
         * The phone number ends in the key, so the two vCards differ only there and each uploaded
         * file can be matched to its contact.
         */
        static String vcard(String key) {
            return "BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Li Lei\r\nTEL;CELL:1380000" + key + "\r\nEND:VCARD\r\n";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only a display-name column is offered. The URI, projection, selection text and order
            // are ignored, and only the first selection argument is read.
            MatrixCursor c = new MatrixCursor(new String[] {Contacts.DISPLAY_NAME});
            // Keys k1 and k2 both get a row with the same name; any other key yields an empty
            // cursor.
            if (args[0].equals("k1") || args[0].equals("k2")) {
                c.addRow(new Object[] {"Li Lei"});
            }
            return c;
        }

        @Override
        public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
            try {
                // The URI's last segment is the key. Its vCard is written to a cache file, which
                // is opened read-only with a descriptor spanning the whole file from offset 0.
                File f = new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".vcf");
                Files.write(f.toPath(), vcard(uri.getLastPathSegment()).getBytes(StandardCharsets.UTF_8));
                return new AssetFileDescriptor(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY),
                        0, f.length());
            } catch (Exception e) {
                // Write or open failures are rethrown unchecked, since this override declares no
                // checked exceptions.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; it has no state to set up.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Starts the activity that the package manager resolves the intent to, as the system would. */
    private static ReceiveShareFileActivity share(Intent intent) {
        // Resolving through the package manager applies the manifest's intent filters, so a
        // missing filter or an unexported activity fails here instead of being bypassed by
        // starting the class directly.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo;
        assertEquals(ReceiveShareFileActivity.class.getName(), target.name);
        assertTrue(target.exported);
        // setClassName pins the intent to the resolved component, and setup() takes the activity
        // through create, start and resume.
        return Robolectric.buildActivity(ReceiveShareFileActivity.class,
                intent.setClassName(target.packageName, target.name)).setup().get();
    }

    private static File local(String name, byte[] data) throws Exception {
        // Each file is written at the root of external storage, so a share carries a file URI that
        // points at a real file.
        File f = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    private static TreeSet<String> serverFiles(File root) throws Exception {
        try (Stream<Path> s = Files.walk(root.toPath())) {
            // Each regular file becomes its path relative to root with a leading slash, matching
            // the ServerFiles paths. The TreeSet makes equality independent of walk order, and
            // try-with-resources closes the walk's stream.
            return s.filter(Files::isRegularFile).map(p -> "/" + root.toPath().relativize(p).toString())
                    .collect(Collectors.toCollection(TreeSet::new));
        }
    }
}
