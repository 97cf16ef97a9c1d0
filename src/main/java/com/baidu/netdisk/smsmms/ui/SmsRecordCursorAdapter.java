/*
 * CursorAdapter that fills one list row per operation-record row. It starts with no cursor, and
 * the owner supplies data later through changeCursor. newView inflates the row layout; bindView
 * reads the time, type, success count and remaining cloud and local counts by fixed column index,
 * then formats and shows them.
 */
package com.baidu.netdisk.smsmms.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.netdisk_ss.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sms操作记录的Adapter 支持cursor方式直接从db读取数据，然后绑定到list中
 *
 */
public class SmsRecordCursorAdapter extends CursorAdapter {

    private final static String TAG = "SmsRecordCursorAdapter";

    /**
     * SimpleDateFormat is not thread-safe; this instance is used only from bindView on the list's
     * thread.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd     HH:mm:ss", Locale.CHINA);// 每一个item的日期展示格式

    private LayoutInflater mInflater;
    private Context mContext;

    public SmsRecordCursorAdapter(Context context) {
        // A null cursor with autoRequery false: rows appear only once a cursor is set.
        super(context, null, false);
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView mRecordDate = (TextView) view
                .findViewById(R.id.record_text_date);
        TextView mRecordAction = (TextView) view
                .findViewById(R.id.record_text_action);
        TextView mRecordSuccess = (TextView) view
                .findViewById(R.id.record_text_success);
        TextView mRecordLocalOrCloud = (TextView) view
                .findViewById(R.id.record_text_local_or_cloud);
        TextView mRecordCloud = (TextView) view
                .findViewById(R.id.record_text_cloud);
        // 获取创建时间
        long opTime = cursor.getLong(2);
        // 获取操作类型
        int opType = cursor.getInt(1);
        // 获取操作成功数
        int success = cursor.getInt(3);
        // 获取云备份消息剩余数
        int cloudMsg = cursor.getInt(5);
        // 获取本地消息剩余数
        int localMsg = cursor.getInt(6);
        // Date treats opTime as milliseconds since the epoch.
        String dateStr = mDateFormat.format(new Date(opTime));
        // opType indexes the sms_record_type array directly, so it must lie within the array's
        // bounds.
        String actionStr = mContext.getResources().getStringArray(
                R.array.sms_record_type)[opType];

        // 更新视图
        mRecordDate.setText(dateStr);
        mRecordSuccess.setText(String.valueOf(success));
        mRecordAction.setText(actionStr);

        // When opType is 2 the row shows the local label and localMsg; every other type shows the
        // cloud label and cloudMsg.
        if (opType == 2) {
            mRecordLocalOrCloud
                    .setText(R.string.smsmms_record_item_local_result_label);
            mRecordCloud.setText(String.valueOf(localMsg));
        } else {
            mRecordLocalOrCloud
                    .setText(R.string.smsmms_record_item_cloud_result_label);
            // A cloud count of zero or below shows "--", e.g. cloudMsg 0 gives "--" while 12 gives
            // "12".
            if (cloudMsg <= 0) {
                mRecordCloud.setText("--");
            } else {
                mRecordCloud.setText(String.valueOf(cloudMsg));
            }
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // 指定listitem 模板
        return mInflater.inflate(R.layout.sms_record_items, parent, false);
    }

}
