/*
 * Parses the reply to a user-configuration read and, on success, writes every album-backup entry
 * it carries into the file-system content provider. The JSON errno decides the path: 0 continues,
 * 2 (KEY_NOT_EXISTS) returns true with nothing written, and any other value throws
 * RemoteException. UserConfBean supplies localArray, whose strings hold fields joined by ",,".
 * Each string becomes one provider operation, built by FileSystemProviderHelper with the
 * constructor's bduss and function. Operations collect in a shared batch list, which flush applies
 * through the resolver and then clears.
 */
package com.baidu.netdisk.io.parser.userconf;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;

import com.baidu.netdisk.backup.albumbackup.model.AlbumBackupBean;
import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.userconf.UserConfBean;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.util.NetdiskLog;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserConfGetParser implements IApiResultParseable<Boolean> {
    private static final String TAG = "UserConfParser";
    
    private ContentResolver resolver;
    
    private String function;
    
    private String bduss;
    
    private static final int KEY_NOT_EXISTS = 2;
    
    private static final int BATCH_APPLY_COUNT = 250;
    
    public UserConfGetParser(ContentResolver resolver, String bduss, String function) {
        this.resolver = resolver;
        this.bduss = bduss;
        this.function = function;
    }
    
    @Override
    public Boolean parse(HttpResponse response) throws JSONException, RemoteException, IOException {
        boolean flag = false;
        String resultStr = EntityUtils.toString(response.getEntity(), "UTF-8");
        NetdiskLog.debug(TAG, "response:" + resultStr);
        JSONObject jsonObject = new JSONObject(resultStr);
        int errorCode = jsonObject.optInt("errno");
        // optInt returns 0 when errno is absent, so a reply with no errno field counts as success.
        if (errorCode != 0 && errorCode != KEY_NOT_EXISTS) {
            throw new RemoteException(errorCode, "errorno");
        }
        if (errorCode == KEY_NOT_EXISTS) {
            return true;
        }
        UserConfBean bean = new UserConfBean().parse(jsonObject);
        if (bean != null) {
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>(BATCH_APPLY_COUNT);
            FileSystemProviderHelper fileSystemProviderHelper = new FileSystemProviderHelper(bduss); 
            if (bean.localArray.size() == 0) {
                return true;
            }
            // Walks the list from last to first and flushes whenever i is a multiple of 250. For
            // 600 entries it flushes 100 operations at i=500, 250 at i=250 and 250 at i=0. The
            // final flush then sees an empty batch.
            for (int i = bean.localArray.size()-1; i >=0; i--) {
                String[] subString = null;
                String data = bean.localArray.get(i);
                if (data != null) {
                    subString = data.split(",,");
                }
                // Entries with fewer than three parts are skipped but still count toward the flush
                // points. A non-numeric second or third part throws NumberFormatException out of
                // parse.
                if( subString != null && subString.length >= 3 ) {
                    NetdiskLog.debug(TAG, "isSuccess:" + (Integer.parseInt(subString[2]) == 0));
                    ContentProviderOperation op = fileSystemProviderHelper.buildAlbumBackupOperation(
                            function,
                            new AlbumBackupBean(subString[0], Long.parseLong(subString[1])).buildValue(),
                            true,
                            Integer.parseInt(subString[2])
                    );
                    batch.add(op);
                }

                if (i % BATCH_APPLY_COUNT == 0) {
                    flush(batch);
                }
            }

            // Writes whatever the loop left behind. With the loop above this is normally empty,
            // because i=0 always flushes.
            flush(batch);
            flag = true;
            NetdiskLog.debug(TAG, "getUserConf success");
        } else {
            NetdiskLog.debug(TAG, "getUserConf failed");
        }
        return flag;
    }
    
    /**
     * Provider failures are rethrown as JSONException so they fit parse's declared exceptions. The
     * batch is cleared only after a successful apply, and an empty batch is a no-op.
     */
    private void flush(ArrayList<ContentProviderOperation> batch) throws JSONException {
        if (!batch.isEmpty()) {
            NetdiskLog.info(TAG, "flush batch");
            NetdiskLog.debug(TAG, "batch size =" + batch.size());
            try {
                resolver.applyBatch(FileSystemContract.AUTHORITY, batch);
                batch.clear();
            } catch (android.os.RemoteException e) {
                NetdiskLog.error(TAG, "flush", e);
                throw new JSONException(e.getMessage());
            } catch (OperationApplicationException e) {
                NetdiskLog.error(TAG, "flush", e);
                throw new JSONException(e.getMessage());
            }
        }
    }
}
