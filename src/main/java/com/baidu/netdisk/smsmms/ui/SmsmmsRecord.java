/*
 * Activity that shows recent SMS operation records and, when there are none, the cloud devices
 * instead. onCreate starts a CursorLoader for up to 50 newest records; onLoadFinished hands the
 * cursor to SmsRecordCursorAdapter and stores whether any rows came back. With rows, the record
 * list shows. Without rows, it either reports a network error and shows the no-data view, or runs
 * a DeviceListLoadTask, which calls back into refreshDeviceList or refreshDevicesList. mHasRecord
 * is the shared flag that task checks before changing views.
 */
package com.baidu.netdisk.smsmms.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk.provider.SmsOperationUriParser;
import com.baidu.netdisk.smsmms.logic.PimSmsManager;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk_ss.R;
import com.baidu.pim.PimDeviceListBean;

import java.util.ArrayList;

public class SmsmmsRecord extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "SmsmmsRecord";

    /**
     * Caps the query built in onCreateLoader to this many rows.
     */
    private static final int RECORD_LIMIT = 50;

    private ListView mRecordListView;

    private ListView mDeviceSmsListView;

    private SmsRecordCursorAdapter mSmsRecordCursorAdapter;

    private Context mContext;

    private CommonTitleBarHelper mTitleManager;

    private TextView mNoDataTextView;

    private LinearLayout mRecordListLayout;

    private LinearLayout mDeviceListLayout;

    private TextView mCloudCountTextView;

    /**
     * Written on each load; DeviceListLoadTask reads it through ismHasRecord to skip the device
     * views when records exist.
     */
    private boolean mHasRecord = false;

    /**
     * Package-private so DeviceListLoadTask can hide it when its result arrives.
     */
    TextView mLoadingTextView;

    /**
     * An AsyncTask can execute only once; refreshRecordList swaps in a new instance when this one
     * is no longer pending.
     */
    AsyncTask<PimDeviceListBean, PimDeviceListBean, PimDeviceListBean> getDeviceList = new DeviceListLoadTask(
            this);

    /**
     * Set in onCreate; DeviceListLoadTask uses it on the worker thread for the cloud count and
     * device list.
     */
    PimSmsManager mPimSDKLogic;

    protected int getLayoutId() {
        return R.layout.sms_record_layout;
    }

    public boolean ismHasRecord() {
        return mHasRecord;
    }

    public void setmHasRecord(boolean mHasRecord) {
        this.mHasRecord = mHasRecord;
    }

    protected void initView(Context context) {

    }

    /**
     * Looks up the status views and sets up the title bar; the title helper is created only if
     * none exists yet.
     */
    protected void initParam(Context context) {

        mLoadingTextView = (TextView) findViewById(R.id.loading_text);
        mLoadingTextView.setVisibility(View.VISIBLE);
        mNoDataTextView = (TextView) findViewById(R.id.cloud_no_data_text);
        mCloudCountTextView = (TextView) findViewById(R.id.cloud_count_text);
        mRecordListLayout = (LinearLayout) findViewById(R.id.operation_record_list_layout);
        mDeviceListLayout = (LinearLayout) findViewById(R.id.devices_list_layout);
        if (mTitleManager == null) {
            mTitleManager = new CommonTitleBarHelper(this);
        }
        mTitleManager.setAlbumText(getResources().getString(
                R.string.smsmms_record_title));
        mTitleManager
                .setOnFilePickActivityTitleListener(new RecordTitleBarListener(
                        this));
        mTitleManager.change2UnspinnerMode();
    }

    protected Handler initHandler() {
        return null;
    }

    protected void initListener(Context context) {

    }

    /**
     * Shows device rows from two parallel lists, hides the no-data text, and fills
     * smsmms_record_cloud_count with the total cloud SMS count.
     */
    final void refreshDeviceList(int DeviceSmsListCloudCount,
            ArrayList<String> DeviceName, ArrayList<Integer> SmsTotalCount) {

        SmsDevicesAdapter devicesAdapter = new SmsDevicesAdapter(mContext,
                DeviceName, SmsTotalCount);
        mDeviceListLayout.setVisibility(View.VISIBLE);
        mDeviceSmsListView.setAdapter(devicesAdapter);
        mDeviceSmsListView.setVisibility(View.VISIBLE);
        mNoDataTextView.setVisibility(View.GONE);
        mCloudCountTextView.setVisibility(View.VISIBLE);
        mCloudCountTextView.setText(getResources().getString(
                R.string.smsmms_record_cloud_count,
                DeviceSmsListCloudCount));
    }

    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is added, so this precedes
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        mContext = this;
        mPimSDKLogic = PimSmsManager.getInstance(this);
        mRecordListView = (ListView) findViewById(R.id.record_listview);
        mDeviceSmsListView = (ListView) findViewById(R.id.device_listview);
        mSmsRecordCursorAdapter = new SmsRecordCursorAdapter(this);

        // Loader id 0 with no args; results arrive in onLoadFinished on the main thread.
        getSupportLoaderManager().initLoader(0, null, this);
        mRecordListView.setAdapter(mSmsRecordCursorAdapter);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // The sort string also carries the limit, so the provider gets "_id DESC LIMIT 50 OFFSET
        // 0" and returns the 50 highest ids.
        return new CursorLoader(getApplicationContext(),
                SmsOperationUriParser.CONTENT_URI,
                FileSystemContract.SmsRecord.PROJECTION, null,
                null, "_id DESC LIMIT "
                        + RECORD_LIMIT + " OFFSET 0");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // A null cursor counts as having no records.
        boolean HasRecord = data == null ? false : (data.getCount() > 0);

        // 更新数据库到Adapter里面
        mSmsRecordCursorAdapter.changeCursor(data);

        // The flag is stored before refreshRecordList, so a device task started there sees the
        // current value.
        setmHasRecord(HasRecord);
		// 刷新列表
        refreshRecordList(HasRecord);

    }

    private void refreshRecordList(boolean HasRecord) {
        if (HasRecord) {
            mRecordListLayout.setVisibility(View.VISIBLE);
            mDeviceListLayout.setVisibility(View.GONE);
            mLoadingTextView.setVisibility(View.GONE);
        } else {
            mRecordListLayout.setVisibility(View.GONE);
            // When offline, the device query is skipped and the no-data view shows at once.
            boolean networkConnected = NetworkUtils
                    .isNetworkConnected(this);
            if (!networkConnected) {
				// 网络异常
                Toast.makeText(getApplicationContext(),
                        R.string.network_exception_message, Toast.LENGTH_SHORT)
                        .show();
                mLoadingTextView.setVisibility(View.GONE);
                refreshDevicesList(false);
            } else {
                // A running or finished task cannot execute again, so a fresh one is made; a task
                // still pending is reused.
                if (getDeviceList.getStatus() != AsyncTask.Status.PENDING) {
                    getDeviceList = new DeviceListLoadTask(this);
                }
                getDeviceList.execute();
            }
        }
    }

	/**
	 * 云端无设备时显示无数据提示
	 */
    final void refreshDevicesList(boolean isHasDevice) {
        // Only the false case changes anything; passing true leaves the views as they are.
        if (!isHasDevice) {
            mDeviceListLayout.setVisibility(View.VISIBLE);
            mDeviceSmsListView.setVisibility(View.GONE);
            mCloudCountTextView.setVisibility(View.GONE);
            mNoDataTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
