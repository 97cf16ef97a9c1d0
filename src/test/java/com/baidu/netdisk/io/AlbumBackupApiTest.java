/*
 * Runs one AlbumBackupApi, built with a signed-in user's bduss, through three server features in
 * turn. The first is the backup record, stored as a user setting and read back into the local
 * userconf table. The second is the backup lock, which one device holds at a time, and the third
 * is the md5 list of stored files, paged by a cursor. All steps share one user and one server
 * state, so their order matters: the lock is released before the second device takes it, and the
 * second md5 call sees only the file written after the first.
 */
package com.baidu.netdisk.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;

import com.baidu.netdisk.backup.albumbackup.model.BackupMD5Bean;
import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.userconf.UserConfBean;
import com.baidu.netdisk.provider.CloudUris;
import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk.testsupport.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

/** AlbumBackupApi as the backup helpers build it (with the bduss), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlbumBackupApiTest {

    @Test
    public void backupRecordsLocksAndMd5sComeFromTheServer() throws Exception {
        String bduss = TestAccounts.signIn("albumApiUser");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        AlbumBackupApi api = new AlbumBackupApi(bduss);

        // the backup record is kept on the server and read back into the userconf table
        UserConfBean record = new UserConfBean().build(Arrays.asList("/DCIM/a.jpg,,1400000000,,0",
                "/DCIM/b.jpg,,1400000001,,1"));
        String value = record.serverMap.get(UserConfBean.KEY_ALBUM_BACKUP);
        assertTrue(api.setUserConf(UserConfBean.KEY_ALBUM_BACKUP, value));
        assertTrue(api.getUserConf(UserConfBean.KEY_ALBUM_BACKUP, "albumbackup", resolver, bduss));
        // The query carries the bduss as a URI parameter and filters on the function name given to
        // getUserConf, so both records written above should come back.
        Cursor rows = resolver.query(FileSystemContract.UserConf.CONTENT_URI.buildUpon()
                .appendQueryParameter(CloudUris.PARAM_BDUSS, bduss).build(), null, "function=?",
                new String[] {"albumbackup"}, null);
        assertEquals(2, rows.getCount());
        rows.close();
        // a key never set is no error
        assertTrue(api.getUserConf("never_set", "albumbackup", resolver, bduss));

        // one device holds the lock; another gets 1003 until it is released
        assertTrue(api.getLock("null", "device-one"));
        assertTrue(api.refreshLock("null", "device-one"));
        try {
            api.getLock("null", "device-two");
            fail("held by device-one");
        } catch (RemoteException e) {
            assertEquals(1003, e.getErrorCode());
        }
        assertTrue(api.releaseLock("null", "device-one"));
        assertTrue(api.getLock("null", "device-two"));

        // the md5s of the stored files, then only those of later changes
        FileSystemApi files = new FileSystemApi(bduss);
        // Creating the directory through FileSystemApi makes its folder on the server's disk,
        // where the test then writes files directly.
        files.createDirectory("/album", 1, 1, Collections.<String>emptyList(), true);
        File dir = FileSystemApiTest.serverFile(bduss, "/album");
        write(new File(dir, "one.jpg"), "one");
        // Cursor "0" asks for the full list, and the cursor it returns is passed to the next call
        // so that only files added afterwards are listed.
        BackupMD5Bean all = api.getMd5List("null", "0", "0", resolver);
        assertEquals(Arrays.asList("f97c5d29941bfb1b2fdab0874906ab82"), all.md5List);
        assertFalse(all.hasMore);
        write(new File(dir, "two.jpg"), "two");
        BackupMD5Bean later = api.getMd5List(all.cursor, "0", "0", resolver);
        assertEquals(Arrays.asList("b8a9f715dbb64fd5c56e7783c6820a61"), later.md5List);
    }

    private static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
