/*
 * Singleton async handler for album queries. requestAlbumQuery packs the paths, type, server list,
 * listener and a lock into an AlbumQueryRequest and submits it to the base handler. executeQuery
 * runs doQuery, which fills the request's result through BackupQueryHelper. deliverResult hands
 * that result to the request's listener.
 */
package com.baidu.netdisk.backup.albumbackup;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.netdisk.async.AbstractAsyncHandler;
import com.baidu.netdisk.async.AbstractAsyncHandler.TaskCompleteListener;
import com.baidu.netdisk.async.AsyncRequest;
import com.baidu.netdisk.backup.albumbackup.model.AlbumQueryBean;
import com.baidu.netdisk.util.NetdiskLog;

import java.util.LinkedList;

public class AlbumQueryHandler extends AbstractAsyncHandler {
    private static AlbumQueryHandler instance;

    @Override
    public AsyncRequest executeQuery(AsyncRequest request) {
        return doQuery((AlbumQueryRequest) request);
    }

    @Override
    protected void deliverResult(AsyncRequest request) {
        notifyListener((AlbumQueryRequest) request);
    }

    private AlbumQueryHandler(Context context) {
        super(context);
    }

    public static AlbumQueryHandler getInstance(Context context) {
        if (instance == null) {
            // The first caller's context is kept; contexts passed later are ignored.
            synchronized (AlbumQueryHandler.class) {
                if (instance == null) {
                    instance = new AlbumQueryHandler(context);
                }
            }
        }
        return instance;
    }

    public void requestAlbumQuery(String servicePath, String localPath, int queryType,
            TaskCompleteListener<AlbumQueryBean> listener, LinkedList<String> serverUrls, Integer lock) {
        // servicePath goes into rootPath, which nothing here reads; localPath only decides whether
        // the query runs.
        AlbumQueryRequest<AlbumQueryBean> request = new AlbumQueryRequest<AlbumQueryBean>();
        request.setListener(listener);
        request.setServerUrls(serverUrls);
        request.setRootPath(servicePath);
        request.setUploadPath(localPath);
        request.setQueryType(queryType);
        request.setLock(lock);
        super.submit(request);
    }

    public AlbumQueryRequest<AlbumQueryBean> doQuery(AlbumQueryRequest<AlbumQueryBean> albumQueryRequest) {
        if (albumQueryRequest == null) {
            return null;
        }
        // An empty upload path skips the query, so the result stays unset and the listener
        // receives null.
        if (TextUtils.isEmpty(albumQueryRequest.getUploadPath())) {
            NetdiskLog.warn("DCIMQueryHandler", "uplodatpath is null ,is sdcard ok");
        } else {
            // Queries that share the same lock object run one at a time.
            synchronized (albumQueryRequest.getLock()) {
                AlbumQueryBean queryAlbum = new BackupQueryHelper().queryAlbum(context, albumQueryRequest.getQueryType(),albumQueryRequest.getServerUrls());
                albumQueryRequest.setResult(queryAlbum);
            }
        }
        return albumQueryRequest;
    }

    protected void notifyListener(AlbumQueryRequest<AlbumQueryBean> query) {
        TaskCompleteListener listener = query.getListener();
        if (listener != null) {
            // Called even when the result is null, so listeners must accept null.
            listener.taskComplete(query.getResult());
        }
    }
}
