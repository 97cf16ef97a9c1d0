/*
 * Reads the reply to a user-configuration write and returns true only when its errno is 0. The
 * body is decoded as UTF-8, and a body that is not JSON throws JSONException.
 */
package com.baidu.netdisk.io.parser.userconf;

import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetdiskLog;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserConfSetParser implements IApiResultParseable<Boolean> {
    private static final String TAG = "UserConfSetParser";

    private static final int SUCCESS_NO = 0;
    
    @Override
    public Boolean parse(HttpResponse response) throws JSONException, IOException {
        boolean flag = false;
        String resultStr = EntityUtils.toString(response.getEntity(), "UTF-8");
        NetdiskLog.verbose(TAG, "response:" + resultStr);
        JSONObject jsonObject = new JSONObject(resultStr);
        // The -1 default makes a reply without errno count as failure, not success.
        if( jsonObject.optInt("errno", -1) == SUCCESS_NO ) {
            flag = true;
        }
        return flag;
    }

}
