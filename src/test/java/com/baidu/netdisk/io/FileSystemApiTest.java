/*
 * Exercises FileSystemApi against the test server. Each test signs in its own user, so its files
 * land in a separate folder under the server's data directory. Tests change the disk through API
 * calls, then check the result either on that disk through serverFile or in the app's local file
 * cache through FileSystemProviderHelper. Server errors are checked by their errno through
 * assertErrno. One test points the app at a closed port through the debug domain settings file,
 * and it must restore the server address and the cached DebugDomainConfig afterwards so that later
 * tests reach the server again.
 */
package com.baidu.netdisk.io;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.util.Pair;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.CategoryInfo;
import com.baidu.netdisk.io.model.filesystem.GetMetaResponse;
import com.baidu.netdisk.io.model.filesystem.InfoResponse;
import com.baidu.netdisk.io.model.filesystem.LocateUploadResponse;
import com.baidu.netdisk.io.model.filesystem.RestTaskInfo;
import com.baidu.netdisk.io.model.filesystem.ShortUrlInfoResponse;
import com.baidu.netdisk.io.parser.filesystem.GetDirectoryFileListParser;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.service.FileSystemService;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.testsupport.TestServer;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.util.DebugDomainConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.CloudServer;

/** FileSystemApi built as FileSystemServiceHelper builds it (with the bduss), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FileSystemApiTest {

    /**
     * Set before each test from the Robolectric application, which is created anew for each test.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void directoryCallsChangeTheServerDisk() throws Exception {
        String bduss = TestAccounts.signIn("fsapiDirs");
        FileSystemApi api = new FileSystemApi(bduss);
        // now is in seconds, from the millisecond clock divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        List<String> none = Collections.emptyList();

        ArrayList<ContentProviderOperation> made = api.createDirectory("/docs", now, now, none, true);
        // Creating one new directory yields one cache operation.
        assertEquals(1, made.size());
        api.createDirectory("/docs/a", now, now, none, true);
        api.createDirectory("/docs/b", now, now, none, true);
        assertTrue(serverFile(bduss, "/docs/a").isDirectory());
        // an existing directory: an error for createDirectory, an empty answer for the check-exists form
        try {
            api.createDirectory("/docs/a", now, now, none, true);
            fail("exists");
        } catch (Exception e) {
            assertErrno(-8, e);
        }
        assertTrue(api.createDirCheckExists("/docs/a", now, now, none, true).isEmpty());

        // Listing writes rows through the parser and returns their count, where 2 is the /docs/a
        // and /docs/b made above.
        Integer listed = api.getDirectoryFileList(resolver, "/docs", 1, 50, "name", false, true,
                new GetDirectoryFileListParser(resolver, bduss, true));
        assertEquals(2, listed.intValue());

        // rename takes the full old path and only the new last name, so /docs/a becomes /docs/c.
        api.rename("/docs/a", "c");
        assertTrue(serverFile(bduss, "/docs/c").isDirectory());
        assertFalse(serverFile(bduss, "/docs/a").exists());
        try {
            api.rename("/docs/missing", "x");
            fail("missing");
        } catch (Exception e) {
            assertErrno(-9, e);
        }

        // move /docs/b into /docs/c as "bb"; a missing source comes back as a failed entry
        ArrayList<InfoResponse> failed = api.move(Arrays.asList("/docs/b", "/docs/nope"),
                Arrays.asList("bb", null), "/docs/c");
        // move returns only the entries that failed, so a single entry for /docs/nope means
        // /docs/b was moved.
        assertEquals(1, failed.size());
        assertEquals("/docs/nope", failed.get(0).path);
        assertTrue(serverFile(bduss, "/docs/c/bb").isDirectory());

        GetMetaResponse metas = api.getFileMeta(Arrays.asList("/docs/c/bb"));
        assertEquals("/docs/c/bb", metas.info[0].path);
        assertEquals(1, metas.info[0].isDir);

        // delete returns every path it was asked for, including one that never existed.
        List<String> gone = api.delete(Arrays.asList("/docs/c", "/docs/never"));
        assertEquals(Arrays.asList("/docs/c", "/docs/never"), gone);
        assertFalse(serverFile(bduss, "/docs/c").exists());
        assertEquals(0, api.getDirectoryFileList(resolver, "/docs", 1, 50, "name", false, true,
                new GetDirectoryFileListParser(resolver, bduss, true)).intValue());
    }

    @Test
    public void diffGivesEverythingFirstThenOnlyTheChangesAfterTheCursor() throws Exception {
        String bduss = TestAccounts.signIn("fsapiDiff");
        FileSystemApi api = new FileSystemApi(bduss);
        FileSystemProviderHelper cache = new FileSystemProviderHelper(bduss);
        Context context = RuntimeEnvironment.getApplication();
        List<String> none = Collections.emptyList();
        api.createDirectory("/diffs", 1, 1, none, true);
        api.createDirectory("/diffs/old", 1, 1, none, true);

        // With a null cursor the diff fills the local cache from the whole disk, shown by
        // /diffs/old being present, and the Boolean is expected to be false.
        Pair<String, Boolean> first = api.diff(resolver, null);
        assertFalse(first.second);
        assertTrue(cache.isFileExist(context, "/diffs/old"));

        api.createDirectory("/diffs/new", 1, 1, none, true);
        api.delete(Arrays.asList("/diffs/old"));
        // Passing the first cursor brings only the later changes: the new directory is added to
        // the cache, the deleted one is removed, and a different cursor is returned.
        Pair<String, Boolean> next = api.diff(resolver, first.first);
        assertFalse(first.first.equals(next.first));
        assertTrue(cache.isFileExist(context, "/diffs/new"));
        assertFalse(cache.isFileExist(context, "/diffs/old"));
    }

    @Test
    public void searchAndCategoriesFindWhatIsStored() throws Exception {
        String bduss = TestAccounts.signIn("fsapiSearch");
        FileSystemApi api = new FileSystemApi(bduss);
        api.createDirectory("/found", 1, 1, Collections.<String>emptyList(), true);
        File disk = serverFile(bduss, "/found");
        // Files are written straight into the server folder with sizes in bytes, so the counts and
        // sizes asserted below are known in advance.
        write(new File(disk, "Holiday.JPG"), 300);
        write(new File(disk, "holiday-notes.txt"), 20);
        write(new File(disk, "other.mp3"), 50);

        // "holiday" matches Holiday.JPG and holiday-notes.txt despite the case difference, while
        // the same search from the root with the last argument false finds nothing.
        ArrayList<ContentProviderOperation> found = api.search("holiday", "/", true);
        assertEquals(2, found.size());
        assertEquals(0, api.search("holiday", "/", false).size());
        // suggestionSearch with the upper-case term inside /found still finds both files.
        assertEquals(2, api.suggestionSearch("HOLIDAY", "/found", false).list.length);

        CategoryInfo images = null;
        // The loop keeps the entry with id 3; if none matches, images stays null and the next line
        // fails.
        for (CategoryInfo info : api.getCategoryInfo(0)) {
            if (info.id == 3) {
                images = info;
            }
        }
        // Only the 300-byte JPG is counted, which gives a total of 1 and a size of 300.
        assertEquals(1, images.total);
        assertEquals(300, images.size);
        // category 3 (images) lists the picture only, and writes it to the file cache
        assertEquals(1, api.getCategoryFileList(resolver, 3, 1, 50, "name", false, false, 0).intValue());
        assertTrue(new FileSystemProviderHelper(bduss).isFileExist(RuntimeEnvironment.getApplication(),
                "/found/Holiday.JPG"));
    }

    @Test
    public void aShareLinkShowsTheFilesToAnotherUserWhoCanSaveThem() throws Exception {
        String owner = TestAccounts.signIn("fsShareOwner");
        FileSystemApi ownerApi = new FileSystemApi(owner);
        ownerApi.createDirectory("/pub", 1, 1, Collections.<String>emptyList(), true);
        write(new File(serverFile(owner, "/pub"), "song.mp3"), 77);

        Pair<String, Boolean> link = ownerApi.share(Arrays.asList("/pub/song.mp3"), 0,
                Collections.<String>emptyList(), null);
        assertTrue(link.first, link.first.startsWith(TestServer.baseUrl() + "/s/"));
        // The last path segment of the returned link is the short URL that the guest passes to
        // getShortUrlInfo.
        String shortUrl = link.first.substring(link.first.lastIndexOf('/') + 1);

        // The guest is a second user with its own disk, who reaches the share through the uk and
        // shareid from the short URL info.
        String guest = TestAccounts.signIn("fsShareGuest");
        FileSystemApi guestApi = new FileSystemApi(guest);
        ShortUrlInfoResponse info = guestApi.getShortUrlInfo(shortUrl, 0, "/", 1, 1, null);
        assertEquals("song.mp3", info.list.get(0).filename);
        List<com.baidu.netdisk.io.model.filesystem.File> root =
                guestApi.getShareListByRootPath(info.uk, info.shareid);
        assertEquals("/pub/song.mp3", root.get(0).path);
        com.baidu.netdisk.io.model.filesystem.File meta = guestApi.getShareFileMeta(info.uk, info.shareid,
                "/pub/song.mp3");
        assertEquals(77, meta.size);
        assertNotNull(meta.dlink);

        guestApi.createDirectory("/saved", 1, 1, Collections.<String>emptyList(), true);
        // transferFile copies the shared file into the guest's /saved folder, and both errno 0 and
        // the 77-byte copy on the guest's disk confirm it.
        List<InfoResponse> saved = guestApi.transferFile(Arrays.asList("/pub/song.mp3"), "/saved", info.uk,
                info.shareid);
        assertEquals(0, saved.get(0).errno);
        assertEquals(77, serverFile(guest, "/saved/song.mp3").length());
    }

    @Test
    public void anOfflineTaskFetchesIntoTheDiskAndCanBeListedAndDeleted() throws Exception {
        String bduss = TestAccounts.signIn("fsapiRest");
        final FileSystemApi api = new FileSystemApi(bduss);
        api.createDirectory("/offline", 1, 1, Collections.<String>emptyList(), true);
        RestTaskInfo info = new RestTaskInfo();
        // The source is a URL on the test server itself, so the task fetches over local HTTP into
        // /offline.
        info.sourceUrl = TestServer.baseUrl() + "/res/static/images/favicon.ico";
        info.savePath = "/offline";
        final String id = api.addRestTask(info).taskId;
        assertNotNull(id);

        // The task completes asynchronously, so the test polls until the status for this id is 0
        // before checking the fetched file.
        TestWait.until("the offline task", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return api.queryTaskRestProgress(Arrays.asList(id)).restTaskProgressList.get(id).status == 0;
            }
        });
        assertTrue(serverFile(bduss, "/offline/favicon.ico").length() > 0);
        RestTaskInfo queried = api.queryTaskRestList(Arrays.asList(id)).restTaskList.get(id);
        assertEquals(info.sourceUrl, queried.sourceUrl);
        // With one task added the progress list reports a total of 1, and after deletion it
        // reports 0.
        assertEquals(1, api.listTaskRestProgress(0, 10, 0, 255, 0).total);

        assertTrue(api.deleteRestTask(id));
        assertEquals(0, api.listTaskRestProgress(0, 10, 0, 255, 0).total);
        try {
            // Cancelling a task that was already deleted is expected to fail with errno 36016.
            api.cancelRestTask(id);
            fail("deleted");
        } catch (Exception e) {
            assertErrno(36016, e);
        }
    }

    @Test
    public void serverErrorsAndAnUnreachableHostReachTheCallersAsTheirExceptions() throws Exception {
        final String bduss = TestAccounts.signIn("fsapiErrors");
        FileSystemApi api = new FileSystemApi(bduss);
        try {
            // A missing directory is expected to fail with -9, the same errno as the missing
            // rename source above.
            api.getDirectoryFileList(resolver, "/no/such/dir", 1, 50, "name", false, true,
                    new GetDirectoryFileListParser(resolver, bduss, true));
            fail("missing directory");
        } catch (Exception e) {
            assertErrno(-9, e);
        }
        try {
            // A FileSystemApi built with an empty bduss is expected to fail with -6.
            new FileSystemApi("").getQuota();
            fail("no credential");
        } catch (Exception e) {
            assertErrno(-6, e);
        }

        // Binding and then closing a server socket yields a local port with nothing listening on
        // it.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        File settings = new File(Environment.getExternalStorageDirectory(), "netdiskdebugset");
        try {
            // The debug settings file on external storage sends the app's requests to that port,
            // and resetDebugDomainConfig drops the cached instance so that the file takes effect.
            CloudServer.writeDebugDomainSettings(settings, port);
            resetDebugDomainConfig();
            try {
                api.getQuota();
                fail("unreachable");
            } catch (Exception e) {
                // An unreachable host reaches a direct caller as an IOException and not as a
                // RemoteException.
                assertTrue(e.toString(), e instanceof IOException);
            }
            // the service answers its receiver with the network error flag
            final Bundle[] result = new Bundle[1];
            Context context = RuntimeEnvironment.getApplication();
            // getQuota2 only asks for FileSystemService to start, so the test picks the quota
            // intent from the started services and runs the service itself.
            FileSystemServiceHelper.getQuota2(context, new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int code, Bundle data) {
                    result[0] = data;
                }
            });
            Intent started = null;
            // The loop drains every started service and keeps the last one with the quota action,
            // dropping all other starts.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
                started = "com.baidu.netdisk.ACTION_GET_QUOTA".equals(i.getAction()) ? i : started;
            }
            Robolectric.buildService(FileSystemService.class, started).create().startCommand(0, 1);
            TestWait.until("the quota answer", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return result[0] != null;
                }
            });
            assertTrue(result[0].getBoolean("com.baidu.netdisk.ERROR_NETWORK"));
        } finally {
            // Restoring the server address and clearing the cached config again keeps later tests
            // from pointing at the closed port, even when an assertion fails.
            TestServer.pointAppAtServer();
            resetDebugDomainConfig();
        }
    }

    /**
     * Sets the static instance field to null by reflection so that the next use of
     * DebugDomainConfig cannot reuse the cached object.
     */
    private static void resetDebugDomainConfig() throws Exception {
        Field f = DebugDomainConfig.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void clientCallsReachTheirServices() throws Exception {
        String bduss = TestAccounts.signIn("fsapiClient");
        FileSystemApi api = new FileSystemApi(bduss);
        LocateUploadResponse hosts = api.getLocateUpload();
        assertEquals(TestServer.baseUrl(), "http://" + hosts.host);
        assertTrue(api.getLogConfig().requestId > 0);

        File log = new File(RuntimeEnvironment.getApplication().getCacheDir(), "client.log");
        write(log, 123);
        // setLog sends the file at that path, and the server keeps it under logs with a name
        // containing client.log; the kept copy must hold all 123 bytes.
        assertTrue(api.setLog(log.getPath()) > 0);
        File kept = null;
        for (File f : new File(TestServer.dataDir(), "logs").listFiles()) {
            kept = f.getName().contains("client.log") ? f : kept;
        }
        assertEquals(123, kept.length());

        assertTrue(api.sendAppActivate());
        assertEquals(0, api.getAccountThirdInfo().errno);
        // With resources.json gone, the resource version comes back as 1 and the host resource
        // list is empty.
        new File(TestServer.dataDir(), "resources.json").delete(); // a server with no resources
        assertEquals(1L, api.getResourceVersion(1, 0).longValue());
        assertTrue(api.getHostResourceInfoes(0, 10).isEmpty());
    }

    /** The methods pass the parsers' RemoteException on undeclared, as the service's catch expects. */
    static void assertErrno(int errno, Exception e) {
        // The type check runs first, so an exception of another type fails with its own text
        // instead of throwing a ClassCastException.
        assertTrue("not a RemoteException: " + e, e instanceof RemoteException);
        assertEquals(errno, ((RemoteException) e).getErrorCode());
    }

    private static void write(File file, int size) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // Writes size zero bytes, because only the length matters to the tests.
        out.write(new byte[size]);
        out.close();
    }

    /** The file at path in the user's folder on the server stand-in (data/<uk>/files/...). */
    static File serverFile(String bduss, String path) {
        // Each user's folder is searched for "files" plus path, where path starts with a slash so
        // the two join as files/...
        File[] users = TestServer.dataDir().listFiles();
        File hit = null;
        for (File user : users) {
            File f = new File(user, "files" + path);
            if (f.exists()) {
                // The bduss is not used to pick a user, so finding the path on two users' disks
                // fails the test.
                assertTrue("path on more than one disk", hit == null);
                hit = f;
            }
        }
        // When nothing matches, the method returns a non-existent file under "absent" instead of
        // null, so callers can check exists() or isDirectory() directly.
        return hit == null ? new File(TestServer.dataDir(), "absent" + path) : hit;
    }
}
