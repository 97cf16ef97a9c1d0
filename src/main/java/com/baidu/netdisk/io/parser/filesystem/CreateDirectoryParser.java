/*
 * Parses the reply to a directory-creation request into a list of at most one provider operation
 * recording the new folder locally. The body is streamed as UTF-8 into Gson as CreateFileResponse.
 * Any nonzero errno, including an already-existing folder, raises RemoteException. A successful
 * reply without a positive fs_id or a non-empty path returns an empty list, not an error. Checked
 * exceptions are rethrown undeclared through sneakyThrow.
 */
package com.baidu.netdisk.io.parser.filesystem;

import android.content.ContentProviderOperation;
import android.text.TextUtils;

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

public class CreateDirectoryParser implements IApiResultParseable<ArrayList<ContentProviderOperation>> {

    private static final String TAG = "CreateDirectoryParser";

    private String mBduss;

    public CreateDirectoryParser(String bduss) {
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
                throw new JSONException("CreateDirectoryParser JsonParser is null.");
            }
            // Only errno 0 is accepted here, so creating a folder that already exists fails with
            // the server's code.
            if (createFileResponse.errno != 0) {
                throw new RemoteException(createFileResponse.errno, null);
            }

            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(1);

            // Both a positive fs_id and a path are required to build a record. Otherwise the empty
            // list tells the caller there is nothing to apply.
            if (createFileResponse.fs_id > 0 && !TextUtils.isEmpty(createFileResponse.path)) {

                FileSystemProviderHelper helper = new FileSystemProviderHelper(mBduss);

                String path = PathUtils.normalizePath(createFileResponse.path);
                String parentPath = null;
                // The parent is the text after the first colon, if any, up to and including the
                // last slash. "/docs/new" yields "/docs/" and "d:/x/y" yields "/x/". A path with
                // no slash leaves it null.
                int lastSlashIndex = path.lastIndexOf("/");
                int colonIndex = path.indexOf(":");

                if (lastSlashIndex != -1 && colonIndex != -1) {
                    parentPath = path.substring(colonIndex + 1, lastSlashIndex + 1).trim();
                } else if (lastSlashIndex > -1) {
                    parentPath = path.substring(0, lastSlashIndex + 1).trim();
                }
                NetdiskLog.d(TAG, "CreateDirectoryParser parentPath:" + parentPath);
                String fileName = PathUtils.getFileName(createFileResponse.path);
                NetdiskLog.d(TAG, "CreateDirectoryParser fileName:" + fileName);

                // Missing server time falls back to the current time in seconds. 5000 ms would
                // become 5.
                if (createFileResponse.mtime == 0) {
                    NetdiskLog.w(TAG, "the Server_mtime to create folder is 0.");
                    long curTime = System.currentTimeMillis();
                    createFileResponse.mtime = curTime / 1000;
                }

                // The one mtime value fills every time argument, and the id is the fs_id as a
                // decimal string.
                operations
                        .add(helper.buildFileRecord(createFileResponse.path, fileName,
                                String.valueOf(createFileResponse.fs_id), createFileResponse.mtime,
                                createFileResponse.mtime, createFileResponse.mtime, createFileResponse.mtime,
                                parentPath));
            } else {
                NetdiskLog.d(TAG, "parse fid or path is invalid");
            }

            return operations;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Throws the caught throwable itself. The unchecked generic cast lets checked types pass
        // without a throws clause.
        throw (T) throwable;
    }
}
