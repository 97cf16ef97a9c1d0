package com.baidu.netdisk.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The shared SSO account of another Baidu app on the device (authority
 * com.baidu.pcs_ss.sso.providers.acoountprovider): one row, or none.
 */
public class SharedAccountProvider extends ContentProvider {

    static final String AUTHORITY = "com.baidu.pcs_ss.sso.providers.acoountprovider";
    static final Uri URI = Uri.parse("content://" + AUTHORITY + "/accountInfo");

    private ContentValues row;

    /** Installs the provider, as when the other app is on the device. */
    static SharedAccountProvider install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.packageName = "com.baidu.pcs_ss";
        info.name = SharedAccountProvider.class.getName();
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(info);
        return Robolectric.buildContentProvider(SharedAccountProvider.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        if (row != null) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        row = new ContentValues(values);
        getContext().getContentResolver().notifyChange(URI, null);
        return URI;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = row == null ? 0 : 1;
        row = null;
        getContext().getContentResolver().notifyChange(URI, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
