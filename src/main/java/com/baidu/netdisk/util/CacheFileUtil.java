/*
 * Deletes cached files in two ways: deleteCacheFiles removes named files from the app cache
 * directory, and deleteRecursively empties a folder tree depth-first before removing the folder
 * itself. Neither method checks the result of File.delete, so a failed deletion goes unnoticed.
 */
package com.baidu.netdisk.util;

import android.content.Context;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class CacheFileUtil {

    /**
     * 清除缓存的文件的方法
     */
    public static void deleteCacheFiles(final List<String> filenamelist, Context context) {
        Iterator<String> iterator = filenamelist.iterator();
        String mFolderPath = "";
        while (iterator.hasNext()) {
            String name =iterator.next();
            // 获取缓存目录路径
            String mChargeCacheDirectory = SettingUtils.getCacheDirectory(context);
            mFolderPath = mChargeCacheDirectory;
            // The name is appended with no separator, so the directory from
            // SettingUtils.getCacheDirectory must already end in one for the file to land inside
            // it; the directory is looked up again for every name.
            mFolderPath += name;
            File file=new File(mFolderPath);
            // 判断文件是否存在
            if (file.exists()) {
                file.delete();
                NetdiskLog.info("DelCacheFile", "delete cache file with netdisk: " + file);
            }
        }
    }

    /**
     * 递归删除文件夹下所有文件和文件夹
     */
    public static void deleteRecursively(String folderpath) {
        try {
            File file = new File(folderpath);
            // 判断文件或文件夹是否存在
            if (file.exists()) {
                // 如果不是文件夹，是个文件，则删除
                if (!file.isDirectory()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    // Children go first because File.delete cannot remove a non-empty directory;
                    // if list returns null the loop throws, and the catch below only logs it.
                    String filelist[] = file.list();
                    for (int i = 0; i < filelist.length; i++) {
                        File delfile = new File(folderpath + "/" + filelist[i]);
                        if (!delfile.isDirectory()) {
                            delfile.delete();
                        } else if (delfile.isDirectory()) {
                            deleteRecursively(folderpath + "/" + filelist[i]); // 递归
                        }
                    }
                    file.delete();
                }
            } else {
                return;
            }
        } catch (Exception e) {
            NetdiskLog.info("DelCacheFile", "deletefile() Exception: " + e.getMessage());
        }
    }

}
