/* Stand-in for the Baidu SMS cloud SDK's message store interface (com.baidu.pim.smsmms.business),
 * which can't be had here: the phone's messages as the backup and restore see them. */
package com.baidu.pim.smsmms.business;

import android.content.ContentValues;

import java.util.List;

/**
 * The phone's messages. Times are message dates in milliseconds; -1 leaves that end open. A
 * message travels as ContentValues with the SMS columns address, body, date, type and read.
 */
public interface IMessage {

    enum MsgType {
        TypeSMS, TypeMMS
    }

    /**
     * How many received and sent messages of the type have a date after startTime and not after
     * endTime.
     */
    long getMessageCount(MsgType type, long startTime, long endTime);

    /**
     * The received and sent messages in that range, oldest first. MMS are not carried by the
     * stand-in, so TypeMMS gives an empty list.
     */
    List<ContentValues> getMessages(MsgType type, long startTime, long endTime);

    /**
     * Whether the phone already has an SMS with the same address, date, type and body.
     */
    boolean hasMessage(ContentValues message);

    /**
     * Writes the SMS to the phone; false if the provider refused it (e.g. the app is not the
     * default SMS app).
     */
    boolean addMessage(ContentValues message);
}
