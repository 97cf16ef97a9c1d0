/* Stand-in for the Baidu SMS cloud SDK's message store (com.baidu.pim.smsmms.business.impl),
 * which can't be had here: reads and writes the phone's SMS through the content resolver
 * (content://sms), and counts MMS (content://mms). */
package com.baidu.pim.smsmms.business.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.common.tool.BaiduLogUtil;
import com.baidu.pim.smsmms.business.IMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's SMS provider. Only received (type 1) and sent (type 2) messages count; drafts,
 * outbox and failed messages are left out.
 */
public class MessageImpl implements IMessage {
    private static final String TAG = "MessageImpl";

    private static final Uri SMS_URI = Uri.parse("content://sms");

    private static final Uri MMS_URI = Uri.parse("content://mms");

    private static final String[] SMS_COLUMNS = { "address", "body", "date", "type", "read" };

    private final ContentResolver resolver;

    public MessageImpl(Context context) {
        this.resolver = context.getContentResolver();
    }

    @Override
    public long getMessageCount(MsgType type, long startTime, long endTime) {
        Uri uri = type == MsgType.TypeMMS ? MMS_URI : SMS_URI;
        String boxColumn = type == MsgType.TypeMMS ? "msg_box" : "type";
        List<String> args = new ArrayList<String>();
        String selection = buildSelection(boxColumn, startTime, endTime, args);
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[] { "_id" }, selection,
                    args.toArray(new String[args.size()]), null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (RuntimeException e) {
            BaiduLogUtil.d(TAG, "count failed: " + e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<ContentValues> getMessages(MsgType type, long startTime, long endTime) {
        List<ContentValues> messages = new ArrayList<ContentValues>();
        if (type != MsgType.TypeSMS) {
            return messages;
        }
        List<String> args = new ArrayList<String>();
        String selection = buildSelection("type", startTime, endTime, args);
        Cursor cursor = null;
        try {
            cursor = resolver.query(SMS_URI, SMS_COLUMNS, selection,
                    args.toArray(new String[args.size()]), "date ASC");
            while (cursor != null && cursor.moveToNext()) {
                ContentValues message = new ContentValues();
                message.put("address", cursor.getString(0));
                message.put("body", cursor.getString(1));
                message.put("date", cursor.getLong(2));
                message.put("type", cursor.getInt(3));
                message.put("read", cursor.getInt(4));
                messages.add(message);
            }
        } catch (RuntimeException e) {
            BaiduLogUtil.d(TAG, "read failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }

    private static String buildSelection(String boxColumn, long startTime, long endTime, List<String> args) {
        StringBuilder selection = new StringBuilder(boxColumn + " IN (?, ?)");
        args.add("1");
        args.add("2");
        if (startTime >= 0) {
            selection.append(" AND date > ?");
            args.add(String.valueOf(startTime));
        }
        if (endTime >= 0) {
            selection.append(" AND date <= ?");
            args.add(String.valueOf(endTime));
        }
        return selection.toString();
    }

    @Override
    public boolean hasMessage(ContentValues message) {
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<String>();
        for (String column : new String[] { "address", "date", "type", "body" }) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            String value = message.getAsString(column);
            if (value == null) {
                selection.append(column).append(" IS NULL");
            } else {
                selection.append(column).append(" = ?");
                args.add(value);
            }
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(SMS_URI, new String[] { "_id" }, selection.toString(),
                    args.toArray(new String[args.size()]), null);
            return cursor != null && cursor.getCount() > 0;
        } catch (RuntimeException e) {
            BaiduLogUtil.d(TAG, "lookup failed: " + e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean addMessage(ContentValues message) {
        ContentValues values = new ContentValues();
        for (String column : SMS_COLUMNS) {
            if (message.containsKey(column)) {
                values.put(column, message.getAsString(column));
            }
        }
        try {
            return resolver.insert(SMS_URI, values) != null;
        } catch (RuntimeException e) {
            BaiduLogUtil.d(TAG, "insert failed: " + e);
            return false;
        }
    }
}
