/*
 * Finds the local photos and videos that still need backup. For each folder pattern from
 * AlbumBackupRestoreManager, it reads media rows newest first. It stops at the first file whose
 * key the server list already holds. It then appends earlier failed uploads of the matching type.
 * queryType picks photos (1), videos (2) or both (0 or 3); any other value returns an empty bean.
 */
package com.baidu.netdisk.backup.albumbackup;

import android.content.Context;
import android.database.Cursor;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.backup.albumbackup.model.AlbumBackupBean;
import com.baidu.netdisk.backup.albumbackup.model.AlbumQueryBean;
import com.baidu.netdisk.pickfile.FileBrowser;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.util.FileTypeMapper;
import com.baidu.netdisk.util.NetdiskLog;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

public class BackupQueryHelper {

    /**
     * 查询文件
     * 需要搜索backupdirs下的图片和视频
     * @param context
     * @param queryType
     * @param serverMd5s
     * @return
     */
    public AlbumQueryBean queryAlbum(Context context, int queryType, LinkedList<String> serverMd5s) {
        AlbumQueryBean queryAlbum = new AlbumQueryBean();

        NetdiskLog.verbose("BackupQueryHelper", "query album start time:" + System.currentTimeMillis());
        NetdiskLog.verbose("BackupQueryHelper","queryAlbum type:" + queryType + "serverUrl size:" + serverMd5s.size());
        FileSystemProviderHelper manageHelper = new FileSystemProviderHelper(AccountUtils.getInstance().getBduss());
        // The fail list is shared by the photo and video passes; each pass removes the items it
        // takes.
        LinkedList<AlbumBackupBean> backupfailList = manageHelper.getBackupFailList(context, "albumbackup");

        if (queryType == 1) {
            queryAlbum = queryPhotos(queryAlbum, serverMd5s, backupfailList);
        } else if (queryType == 2) {
            queryAlbum = queryVideos(queryAlbum, serverMd5s, backupfailList);
        } else if (queryType == 0 || queryType == 3) {
            queryAlbum = queryPhotos(queryAlbum, serverMd5s, backupfailList);
            queryAlbum = queryVideos(queryAlbum, serverMd5s, backupfailList);
        }
        
        NetdiskLog.verbose("BackupQueryHelper", "query album end time:" + System.currentTimeMillis());

        return queryAlbum;
    }

    /**
     * 查询图片
     * 
     * @param queryAlbum
     * @param serverMd5s
     * @param backupfailList
     * @return
     */
    private AlbumQueryBean queryPhotos(AlbumQueryBean queryAlbum, LinkedList<String> serverMd5s,
            LinkedList<AlbumBackupBean> backupfailList) {
        // The arguments come from the singleton manager, so they follow its last updateSelections
        // call; folder patterns that overlap return a file once per matching pattern.
        String[] mSelectionArgs = AlbumBackupRestoreManager.getInstance().getSelectionArgs();
        int size = mSelectionArgs.length;
        for (int i = 0; i < size; i++) {
            NetdiskLog.verbose("BackupQueryHelper", "QUERY START TIME");
            Cursor mPhotoCursor;
            // Each pattern is queried on its own, with "_id desc" giving newest rows first.
            mPhotoCursor = NetDiskApplication
                    .getInstance()
                    .getContentResolver()
                    .query(PhotoData.CONTENT_URI, PhotoData.PROJECTION,
                            "_data like ?  ",
                            new String[] {
                                 mSelectionArgs[i]
                            }, "_id desc");

            // Hidden files are skipped and never stop the scan.
            while (mPhotoCursor != null && mPhotoCursor.moveToNext()) {
                String filePath = mPhotoCursor.getString(mPhotoCursor
                        .getColumnIndex("_data"));
                File file = new File(filePath);
                if (file.isHidden()) {
                    continue;
                }
                long lastModified = file.lastModified();

                AlbumBackupBean tmpLocal = new AlbumBackupBean(filePath, lastModified);
                String key = tmpLocal.buildValue();
                // The first file already on the server ends the scan for this pattern, so every
                // older row is assumed backed up; LinkedList.contains compares in linear time.
                if (serverMd5s.contains(key)) {
                    NetdiskLog.verbose("BackupQueryHelper", "stop query key:" + key);
                    break;
                }
                NetdiskLog.verbose("BackupQueryHelper", "photocursor path:" + filePath + ", lmtime:" + lastModified);
                AlbumBackupBean item = new AlbumBackupBean(filePath, lastModified);
                queryAlbum.photoList.add(item);
            }
            if (mPhotoCursor != null && !mPhotoCursor.isClosed()) {
                mPhotoCursor.close();
            }
        }

        // add failed item
        if (backupfailList != null && backupfailList.size() > 0) {
            Iterator<AlbumBackupBean> item = backupfailList.iterator();
            while (item.hasNext()) {
                AlbumBackupBean tmp = item.next();
                // Only image paths move from the fail list into photoList; removing them leaves
                // the video items for queryVideos when both types are queried.
                if (FileTypeMapper.matchesFilterType(tmp.getLocalPath(), FileBrowser.FilterType.EImage)) {
                    NetdiskLog.verbose("BackupQueryHelper", "add photo failed item");
                    queryAlbum.photoList.add(tmp);
                    item.remove();
                }
            }
        }

        return queryAlbum;
    }

    /**
     * 查询视频，并且和服务端得到的列表比较
     * 
     * @param queryAlbum
     * @param serverMd5s
     * @param backupfailList
     * @return
     */
    private AlbumQueryBean queryVideos(AlbumQueryBean queryAlbum, LinkedList<String> serverMd5s,
            LinkedList<AlbumBackupBean> backupfailList) {
        String[] mSelectionArgs = AlbumBackupRestoreManager.getInstance().getSelectionArgs();
        int size = mSelectionArgs.length;
        for(int i = 0;i<size;i++) {
            Cursor mVideoCursor = NetDiskApplication
                    .getInstance()
                    .getContentResolver()
                    .query(VideoData.CONTENT_URI, VideoData.PROJECTION,
                            "_data like ?  ",
                              new String[] {
                                 mSelectionArgs[i]
                            }, "_id desc");
            // Same newest-first scan as for photos: hidden files are skipped, and the first key
            // found in the server list ends the pattern.
            while (mVideoCursor != null && mVideoCursor.moveToNext()) {
                String filePath = mVideoCursor.getString(mVideoCursor
                        .getColumnIndex("_data"));
                File file = new File(filePath);
                if (file.isHidden()) {
                    continue;
                }
                long lastModified = file.lastModified();
                AlbumBackupBean tmp = new AlbumBackupBean(filePath, lastModified);
                if (serverMd5s.contains(tmp.buildValue())) {
                    break;
                }
                AlbumBackupBean item = new AlbumBackupBean(filePath, lastModified);
                queryAlbum.videoList.add(item);
            }
            if (mVideoCursor != null && !mVideoCursor.isClosed()) {
                mVideoCursor.close();
            }
        }

        // add failed item
        if (backupfailList != null && backupfailList.size() > 0) {
            Iterator<AlbumBackupBean> item = backupfailList.iterator();
            while (item.hasNext()) {
                AlbumBackupBean tmp = item.next();
                // Video paths left in the fail list are moved into videoList and removed from the
                // shared list.
                if (FileTypeMapper.matchesFilterType(tmp.getLocalPath(), FileBrowser.FilterType.EVideo)) {
                    NetdiskLog.verbose("BackupQueryHelper", "add video failed item");
                    queryAlbum.videoList.add(tmp);
                    item.remove();
                }
            }
        }

        return queryAlbum;
    }
}
