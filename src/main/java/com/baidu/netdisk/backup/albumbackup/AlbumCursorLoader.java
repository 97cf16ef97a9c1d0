/*
 * Keeps one content-resolver cursor for a fixed query and reports changes to its Handler. When a
 * change arrives, the same cursor is posted as a message with messageWhat. The caller registers
 * and unregisters the observer and closes the loader. After close, deliverCursor only releases the
 * cursor.
 */
package com.baidu.netdisk.backup.albumbackup;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.NetdiskLog;

/**
 * 监听数据库变化
 * albumCursorloader专门用于监听相册变化
*/

public class AlbumCursorLoader {

    boolean isAlbumChange = false;
    String[] projection;
    String selection;
    String[] selectionArgs;
    String sortOrder;
    private Handler handler;
    final int messageWhat;
    private boolean registered = false;
    private Cursor cursor;
    Uri uri;
    private AlbumChangeObserver observer;
    protected boolean destroyed = false;

    public AlbumCursorLoader(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, Handler handler,
            int messageWhat) {
        this.handler = handler;
        observer = new AlbumChangeObserver(this,handler);
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
        // The query runs at construction; the cursor is null if the query throws or the resolver
        // returns null, and registerObserver then does nothing and returns false.
        cursor = queryCursor();
        this.messageWhat = messageWhat;
    }


    public Cursor queryCursor(){
       Cursor cursor = null;
        try {
            cursor =  NetDiskApplication.getInstance().getContentResolver().query(uri, projection, selection,
                    selectionArgs, sortOrder);
        } catch (Exception e) {
            NetdiskLog.warn("AlbumCursorLoader",e.getMessage(),e);
        }
        return cursor;
        
    }

    public boolean registerObserver() {
        NetdiskLog.debug("AlbumCursorLoader","mCursor="+cursor);
        // Registers at most once; the return value is the registration state, not whether this
        // call changed it.
        if (cursor != null && !registered) {
            cursor.registerContentObserver(observer);
            registered = true;
        }
        return registered;
    }

    /**
     * Whether the observer is registered on the cursor now, as registerObserver and
     * unregisterObserver last left it.
     */
    public boolean isAdded() {
        return registered;
    }

    public boolean unregisterObserver() {
        if (cursor != null && registered) {
            cursor.unregisterContentObserver(observer);
            registered = false;
        }
        return registered;
    }

    public void close() {
        // destroyed is set first so a change still pending goes to the branch that only releases
        // the cursor and clears the flag.
        destroyed = true;
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

    }

    /**
     * 把游标交给handler；已关闭时只释放游标
     */
    public void deliverCursor() {
        if (destroyed) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
             isAlbumChange = false;
        } else {
            // The same cursor object goes out on every change, without a requery, as the message
            // object with messageWhat; the flag is cleared afterwards so the next change gets
            // through.
            handler.obtainMessage(messageWhat, cursor).sendToTarget();
            isAlbumChange = false;
        }
    }

}
