package com.baidu.netdisk.provider;

import android.content.Context;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.task.loadProcess.LoadProgress;
import com.baidu.netdisk.task.loadProcess.UploadFileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud file cache and upload records of one account, named by its user name or uid: the
 * {@link FileSystemProviderHelper} of that account when it is the signed-in one, and of no
 * account otherwise (only the signed-in account's data can be reached).
 */
public class BackupTaskProvider extends FileSystemProviderHelper {

    public BackupTaskProvider(String accountName) {
        super(bdussOf(accountName));
    }

    private static String bdussOf(String accountName) {
        final AccountUtils account = AccountUtils.getInstance();
        return accountName != null && account.isCurrentAccount(accountName) ? account.getBduss()
                : "";
    }

    /**
     * The recorded uploads of the signed-in account to these remote paths.
     *
     * @return the total size and bytes sent of each path that has an upload task, by remote path
     */
    public HashMap<String, UploadFileInfo> getFileInfoMap(Context context, List<String> remotePaths) {
        final HashMap<String, LoadProgress> progress = getLoadProgressMap(context,
                remotePaths == null ? null : new ArrayList<String>(remotePaths));
        final HashMap<String, UploadFileInfo> result = new HashMap<String, UploadFileInfo>();
        for (Map.Entry<String, LoadProgress> entry : progress.entrySet()) {
            result.put(entry.getKey(), new UploadFileInfo(entry.getValue()));
        }
        return result;
    }
}
