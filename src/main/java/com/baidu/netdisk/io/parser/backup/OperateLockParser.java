package com.baidu.netdisk.io.parser.backup;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetdiskLog;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the answer of the album backup lock calls (getLock, refreshLock, releaseLock):
 * {"errno":0} gives true; any other errno (1003 when someone else holds the lock) is raised as a
 * RemoteException.
 */
public class OperateLockParser implements IApiResultParseable<Boolean> {
    private static final String TAG = "OperateLockParser";

    @Override
    public Boolean parse(HttpResponse response) throws JSONException, IOException, RemoteException {
        String body = EntityUtils.toString(response.getEntity(), "UTF-8");
        NetdiskLog.debug(TAG, "lock result:" + body);
        JSONObject json = new JSONObject(body);
        int errno = json.optInt("errno", 0);
        if (errno != 0) {
            throw new RemoteException(errno, json.optString("errmsg", null));
        }
        return Boolean.TRUE;
    }
}
