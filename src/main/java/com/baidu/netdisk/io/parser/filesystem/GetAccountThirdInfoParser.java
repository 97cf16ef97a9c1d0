/*
 * Reads the body as text, parses it with org.json and fills an AccountThirdInfo. errno is always
 * read, type is read only when errno is 0, and pass_name and first_login are read only when type
 * is nonzero and the key is present. parse wraps paserResponse: a JsonSyntaxException is rethrown
 * as JSONException, and any other Exception is logged and makes parse return null. paserResponse
 * logs read and JSON failures and still returns the object it was building.
 */
package com.baidu.netdisk.io.parser.filesystem;

import android.text.TextUtils;

import com.baidu.netdisk.io.model.filesystem.AccountThirdInfo;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetdiskLog;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAccountThirdInfoParser implements IApiResultParseable<AccountThirdInfo> {

    private static final String TAG = "GetAccountThirdInfoParser";

    /**
     * JSON keys looked up in the response body; each matches the AccountThirdInfo field it fills.
     */
    private static final String ERRNO = "errno";

    private static final String TYPE = "type";

    private static final String PASSNAME = "pass_name";

    private static final String FIRSTLOGIN = "first_login";

    @Override
    public AccountThirdInfo parse(HttpResponse response) {
        try {
            AccountThirdInfo accountThirdInfo = null;
            try {
                // Any exception other than JsonSyntaxException is only logged, leaving
                // accountThirdInfo null as the return value.
                accountThirdInfo = paserResponse(response);
            } catch (JsonSyntaxException e) {
                NetdiskLog.debug("GetAccountThirdInfoParser", e.toString());
                throw new JSONException(e.getMessage());
            } catch (Exception e) {
                NetdiskLog.debug("GetAccountThirdInfoParser", e.toString());
            }
            NetdiskLog.debug(TAG, "accountThirdInfo:" + accountThirdInfo);
            return accountThirdInfo;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Does not rethrow: read errors and JSONException are logged, and the object is returned
     * holding whatever fields were set before the failure.
     */
    public AccountThirdInfo paserResponse(HttpResponse response) {
        String responseEntity = null;
        try {
            // trim strips surrounding whitespace before parsing. If reading fails, responseEntity
            // stays null.
            responseEntity = EntityUtils.toString(response.getEntity()).trim();
            NetdiskLog.debug(TAG, "response:" + responseEntity);
        } catch (ParseException e) {
            NetdiskLog.debug(TAG, "ParseException:e:" + e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            NetdiskLog.debug(TAG, "IOException:e:" + e.toString());
            e.printStackTrace();
        }
        AccountThirdInfo accountInfo = new AccountThirdInfo();
        JSONObject json;
        try {
            json = new JSONObject(responseEntity);
            // getInt throws JSONException when errno is absent or not numeric, so none of the
            // fields below are set.
            accountInfo.errno = json.getInt(ERRNO);
            if (accountInfo.errno == 0)
            {
                accountInfo.type = json.getInt(TYPE);
                // Example: errno 0, type 1 and a pass_name key set type and pass_name and leave
                // first_login untouched. With type 0 neither optional key is read.
                if (accountInfo.type != 0)
                {
                    // The has checks matter because getString and getInt throw on a missing key.
                    if (json.has(PASSNAME)) {
                        accountInfo.pass_name = json.getString(PASSNAME);
                    }
                    if (json.has(FIRSTLOGIN)) {
                        accountInfo.first_login = json.getInt(FIRSTLOGIN);
                    }
                }
            }
            NetdiskLog.debug(TAG, "responseEntity::" + accountInfo);
        } catch (JSONException e) {
            // Swallowed here, so the caller cannot tell a full result from a partial one except by
            // inspecting the fields.
            NetdiskLog.error(TAG, "e1:" + e.toString(), e);
        }
        return accountInfo;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
