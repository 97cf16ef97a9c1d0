/*
 * Holds one API reply: its type id, raw text, error code, success flag and parsed items. fromBytes
 * decodes the bytes as UTF-8 and lets JsonResponseParser set the code and items. For two error
 * codes it then sends a MessageDispatcher message carrying the code and type. createErrorResponse
 * gives the same shape with ERROR_REQUEST_FAILED and no items. The error code and success flag are
 * set separately: the code comes from the body or a parse failure, while per-type parse failures
 * clear success.
 */
package com.baidu.netdisk.network;

import android.text.TextUtils;

import com.baidu.netdisk.account.AccountErrorCode;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.NetdiskErrorCode;
import com.baidu.netdisk.network.request.BaseRequest;
import com.baidu.netdisk.util.MessageDispatcher;
import com.baidu.netdisk.util.NetdiskLog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * http返回的响应参数
 *
 */
public class NetworkResponse implements AccountErrorCode, NetdiskErrorCode {

    public String content = null;

    private String rawContent = null;

    private int type;

    private ArrayList<Object> items = new ArrayList<Object>();

    private int errorCode = ERROR_NONE;

    public boolean success = true;

    public NetworkResponse(int type) {
        this.type = type;
    }

    public static NetworkResponse createErrorResponse(BaseRequest request) {
        // Only apiId is read from the request, so the type matches what a parsed reply for it
        // would carry.
        NetworkResponse errorResponse = new NetworkResponse(request.apiId);
        errorResponse.setErrorCode(ERROR_REQUEST_FAILED);
        return errorResponse;

    }

    public static NetworkResponse fromBytes(byte[] b, BaseRequest mRequest) {
        NetworkResponse response = new NetworkResponse(mRequest.apiId);
        try {
            // Java always supports UTF-8, so this catch is not expected to run; if it did,
            // rawContent would stay null.
            response.setRawContent(new String(b, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            NetdiskLog.warn("Response", "", e);
        }

        JsonResponseParser.parseResponse(response);
        // Checked after parsing, so any reply with ERROR_BDUSS_INVALID sends message 500 with the
        // code and type; the inner branch only changes what is logged.
        if (response.getErrorCode() == ERROR_BDUSS_INVALID) {
            // 添加不过期错误,如果传BDUSS给底层,底层却報-6错误,就是这个问题

            if (!TextUtils.isEmpty(AccountUtils.getInstance().getBduss())) {
                NetdiskLog.verbose("bduss", "is not our fault bduss=" + "(set)");
                SimpleDateFormat f = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
                f.applyPattern("yyyyMMddHH-mmss");
                NetdiskLog.verbose("bduss", "account=" + AccountUtils.getInstance().getUidValue()
                        + "time=" + f.format(System.currentTimeMillis()));
                NetdiskLog.verbose("bduss", "response=" + response.getRawContent());
            } else {
                NetdiskLog.verbose("bduss", "is our fault budss =" + AccountUtils.getInstance().getBduss());
            }

            MessageDispatcher.sendMessage(500,
                    response.getErrorCode(),
                    response.getType());
        } else if (response.getErrorCode() == ERRNO_SPACE_FULL) {
            MessageDispatcher.sendMessage(501,
                    response.getErrorCode(),
                    response.getType());
        }
        return response;
    }

    private void setRawContent(String content) {
        this.rawContent = content;
    }

    public String getRawContent() {
        return rawContent;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getType() {
        return type;
    }

    public void addItem(Object item) {
        items.add(item);
    }

    /**
     * The stored list itself is returned, so callers see and can change the items.
     */
    public ArrayList<Object> getItems() {
        return items;
    }

}
