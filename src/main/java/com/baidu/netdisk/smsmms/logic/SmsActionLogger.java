/*
 * Records the outcome of one backup or restore as a row inserted through a content provider,
 * stamped with the current time in milliseconds.
 */
package com.baidu.netdisk.smsmms.logic;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.baidu.netdisk.provider.SmsOperationUriParser;

public class SmsActionLogger {

    /**
     * The standard Android content URIs for the system SMS and MMS stores.
     */
    public static final Uri SMS_URI = Uri.parse("content://sms");

    public static final Uri MMS_URI = Uri.parse("content://mms");

    private Context context;

    public SmsActionLogger(Context ctx) {
        this.context = ctx;
    }

    public void logAction(String uri, int action, int suc, int fail, int cloud, int local) {
        ContentValues values = new ContentValues();
        values.put("action", action);
        values.put("date", System.currentTimeMillis());
        values.put("success_num", suc);
        values.put("fail_num", fail);
        values.put("cloud_num", cloud);
        values.put("local_num", local);
        // The target URI is built by SmsOperationUriParser from the uri argument, and the insert
        // runs on the calling thread.
        context.getContentResolver().insert(SmsOperationUriParser.buildUri(uri), values);
    }
}
