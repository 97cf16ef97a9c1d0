package com.baidu.netdisk.backup.albumbackup;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.baidu.netdisk.backup.scheduler.AlbumBackupTaskManager;
import com.baidu.netdisk.service.BackupService;
import com.baidu.netdisk.testsupport.TestServer;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.util.config.ConfigStore2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Album backup test support: the phone's media store (Robolectric has no media provider, so a small
 * SQLite one is registered for the "media" authority), photos on external storage, Wi-Fi on/off,
 * album backup off with no end time at the start of each test,
 * and running the BackupService the app starts.
 */
public final class AlbumTestSupport {

    private static ServiceController<BackupService> service;

    private AlbumTestSupport() {
    }

    /** Mounted storage, Wi-Fi on, an empty media store, fresh album backup singletons. */
    public static void setUp() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        setWifi(true);
        AlbumBackupRestoreManager.getInstance().destroy();
        AlbumBackupTaskManager.getInstance().destroy();
        com.baidu.netdisk.backup.albumbackup.model.AlbumBackupFlags.reset();
        service = null;
        ConfigStore2.putBoolean("photo_auto_backup", false);
        ConfigStore2.putBoolean("video_auto_backup", false);
        ConfigStore2.remove("album_process_end_time");
        ConfigStore2.commit();
    }

    /**
     * Stops the BackupService as the system does (onDestroy) and waits until its album thread has
     * ended the run in hand: an upload ending later would record its file under the next test's
     * account (BackupCallback reads the current bduss).
     */
    public static void tearDown() {
        if (service != null) {
            final Thread album;
            try {
                java.lang.reflect.Field f = BackupService.class.getDeclaredField("albumThread");
                f.setAccessible(true);
                album = (Thread) f.get(service.get());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            service.destroy();
            service = null;
            TestWait.until("the album backup thread to end", () -> !album.isAlive(), 30000);
        }
    }

    public static void setWifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        if (on) {
            shadowOf(cm).setActiveNetworkInfo(wifi);
        }
    }

    /** Writes a photo file under DCIM/Camera and adds its row to the media store; returns the file. */
    public static File addPhoto(String name, String content) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        // the album (bucket) columns, filled as the system media store fills them
        values.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(dir.getAbsolutePath().toLowerCase().hashCode()));
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** Runs every BackupService start the app has asked for so far (one service instance). */
    public static void runStartedServices() {
        Intent intent;
        int startId = 1;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (!BackupService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(BackupService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, startId++);
        }
    }

    /** The file the backup put on the server stand-in for the signed-in user, found by name. */
    public static File serverFile(String name) {
        return find(TestServer.dataDir(), name);
    }

    private static File find(File dir, String name) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                File found = find(f, name);
                if (found != null) {
                    return found;
                }
            } else if (f.getName().equals(name) && f.getParentFile().getName().startsWith("来自")) {
                return f;
            }
        }
        return null;
    }

    /** A media store of photos and videos, as the backup queries read it. */
    public static class MediaProvider extends ContentProvider {
        private SQLiteOpenHelper db;

        @Override
        public boolean onCreate() {
            db = new SQLiteOpenHelper(getContext(), null, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase d) {
                    for (String t : new String[] {"images", "video"}) {
                        d.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                                + " _size INTEGER, date_modified INTEGER, duration INTEGER, mime_type TEXT,"
                                + " bucket_id TEXT, bucket_display_name TEXT)");
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase d, int o, int n) {
                }
            };
            return true;
        }

        private static String table(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(table(uri));
            Cursor c = qb.query(db.getReadableDatabase(), projection, selection, args, null, null, sort);
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.getWritableDatabase().insert(table(uri), null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.getWritableDatabase().delete(table(uri), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.getWritableDatabase().update(table(uri), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
