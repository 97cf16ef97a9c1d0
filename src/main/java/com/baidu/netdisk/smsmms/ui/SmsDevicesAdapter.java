/*
 * List adapter that shows one row per cloud device, pairing each device name with the cloud SMS
 * count at the same index of a second list. The row count comes from the names list alone, so the
 * counts list must be at least as long as the names list.
 */
package com.baidu.netdisk.smsmms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.netdisk_ss.R;

import java.util.ArrayList;

/**
 *
 * 短信云备份列表
 *
 */
public class SmsDevicesAdapter extends BaseAdapter {

    private final static String TAG = "SmsDevicesAdapter";

    private LayoutInflater mInflater; // layout处理
    private ArrayList<String> mDeviceName;
    private ArrayList<Integer> mSmsCount;
    private Context mContext;

    public SmsDevicesAdapter(Context context, ArrayList<String> deviceName,
            ArrayList<Integer> smsCount) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDeviceName = deviceName;
        mSmsCount = smsCount;
        mContext = context;
    }

    public int getCount() {
        // A null names list gives an empty list instead of an error.
        return mDeviceName != null ? mDeviceName.size() : 0;
    }

    /**
     * getItem is always null and getItemId always 0, so callers cannot tell rows apart through
     * them.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * @Description:绘制listitem
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertCustomView = convertView;

        // A recycled row is reused and a new one is inflated only when none is offered; both texts
        // are set on every call, so no stale values remain.
        if (convertCustomView == null) {
            convertCustomView = mInflater.inflate(
                    R.layout.sms_devices_sms_items, parent, false);
        }
        // 获取控件主体
        TextView mDevicesText = (TextView) convertCustomView
                .findViewById(R.id.record_devices_item_text);
        TextView mDevicesNumText = (TextView) convertCustomView
                .findViewById(R.id.record_devices_num_item_text);
        mDevicesText.setText(mDeviceName.get(position));
        // The count fills the format argument of smsmms_record_device_sms_cloud_count.
        mDevicesNumText.setText(mContext.getResources().getString(R.string.smsmms_record_device_sms_cloud_count, mSmsCount.get(position)));
        return convertCustomView;
    }

}
