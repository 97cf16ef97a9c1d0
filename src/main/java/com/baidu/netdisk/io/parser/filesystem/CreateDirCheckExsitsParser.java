/*
 * Parses the reply to a directory-creation request and turns a newly created directory into at
 * most one local file-record operation, which the caller applies. The body is streamed as UTF-8
 * into Gson as CreateFileResponse. Success and ERRNO_FILE_EXIST are both accepted; any other errno
 * raises RemoteException. For an existing folder the returned list is empty. Otherwise it holds
 * one record built by FileSystemProviderHelper for mBduss. Checked exceptions leave undeclared
 * through sneakyThrow.
 */
package com.baidu.netdisk.io.parser.filesystem;

import android.content.ContentProviderOperation;

import com.baidu.netdisk.io.NetdiskErrorCode;
import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.CreateFileResponse;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.PathUtils;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class CreateDirCheckExsitsParser implements IApiResultParseable<ArrayList<ContentProviderOperation>> {

    private static final String TAG = "CreateBackupFolderParser";

    private String mBduss;

    public CreateDirCheckExsitsParser(String bduss) {
        mBduss = bduss;
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(HttpResponse apiResult) {
        CreateFileResponse createFileResponse;
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(apiResult.getEntity().getContent(), "UTF-8");

            try {
                Gson gson = new Gson();
                createFileResponse = gson.fromJson(reader, CreateFileResponse.class);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }

            NetdiskLog.d(TAG, "createFileResponse:" + createFileResponse);

            if (createFileResponse == null) {
                throw new JSONException("CreateBackupFolderParser JsonParser is null.");
            }
            // Accepting ERRNO_FILE_EXIST makes a create of a folder that is already there succeed
            // quietly instead of failing.
            if (createFileResponse.errno != NetdiskErrorCode.ERRNO_SUCCESS
                    && createFileResponse.errno != NetdiskErrorCode.ERRNO_FILE_EXIST) {
                throw new RemoteException(createFileResponse.errno, null);
            }

            ArrayList<ContentProviderOperation> operations;
            if (createFileResponse.errno == NetdiskErrorCode.ERRNO_FILE_EXIST) {
                // Nothing is added here, so no local record is written when the server reports the
                // folder already exists.
                operations = new ArrayList<>(1);
            } else {
                FileSystemProviderHelper helper = new FileSystemProviderHelper(mBduss);

                String path = PathUtils.normalizePath(createFileResponse.path);

                String parentPath = null;
                // Parent path keeps its trailing slash. For "/apps/backup", lastSlashIndex is 5,
                // giving "/apps/". With a colon, everything up to and including the first colon is
                // dropped: "x:/a/b" gives "/a/". Without any slash the parent stays null.
                int lastSlashIndex = path.lastIndexOf("/");
                int colonIndex = path.indexOf(":");
                if (lastSlashIndex != -1 && colonIndex != -1) {
                    parentPath = path.substring(colonIndex + 1, lastSlashIndex + 1).trim();
                } else if (lastSlashIndex > -1) {
                    parentPath = path.substring(0, lastSlashIndex + 1).trim();
                }
                NetdiskLog.d(TAG, "CreateDirectoryParser parentPath:" + parentPath);
                // The name is taken from the server path as returned, not from the normalized path
                // used for the parent.
                String fileName = PathUtils.getFileName(createFileResponse.path);
                NetdiskLog.d(TAG, "CreateDirectoryParser fileName:" + fileName);
                // A zero server time is replaced by the local clock in seconds. For example,
                // 123456789 ms becomes 123456.
                if (createFileResponse.mtime == 0) {
                    NetdiskLog.w(TAG, "the Server_mtime to create folder is 0.");
                    long curTime = System.currentTimeMillis();
                    createFileResponse.mtime = curTime / 1000;
                }
                operations = new ArrayList<>(1);
                // The single mtime is passed for all four time arguments, and the numeric fs_id is
                // converted to its string form as the record id.
                operations.add(helper.buildFileRecord(createFileResponse.path, fileName,
                        String.valueOf(createFileResponse.fs_id), createFileResponse.mtime,
                        createFileResponse.mtime, createFileResponse.mtime, createFileResponse.mtime, parentPath));
            }
            return operations;

        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Rethrows the given throwable as is. The declared RuntimeException return is never
        // produced; it only lets call sites use "throw".
        throw (T) throwable;
    }
}
