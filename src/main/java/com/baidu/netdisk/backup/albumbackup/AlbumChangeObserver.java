/*
 * Content observer that coalesces change notifications. The first change sets the loader's
 * isAlbumChange flag and delivers the cursor; deliverCursor clears the flag again. Changes that
 * arrive before then are dropped.
 */
package com.baidu.netdisk.backup.albumbackup;

import android.database.ContentObserver;
import android.os.Handler;

import com.baidu.netdisk.util.NetdiskLog;

class AlbumChangeObserver extends ContentObserver {
    final AlbumCursorLoader loader;
 public AlbumChangeObserver(AlbumCursorLoader loader, Handler handler) {
        super(handler);
        this.loader = loader;
    }

@Override
public void onChange(boolean selfChange) {
    NetdiskLog.debug("AlbumCursorLoader","album change");
    // Locking on the AlbumCursorLoader class makes check-and-set atomic across every loader, so
    // only one change per delivery gets through.
    synchronized (AlbumCursorLoader.class) {
        NetdiskLog.debug("AlbumCursorLoader","isAlbumChange="+loader.isAlbumChange);
       if(loader.isAlbumChange == true) {
           return;
       }
       loader.isAlbumChange = true;
    }
    loader.deliverCursor();
}

}
