/*
 * Background loader for the record screen's device list. doInBackground runs queryDevices off the
 * main thread, which stores the cloud SMS count in deviceCount and returns the cloud device list.
 * onPostExecute then runs handleResult on the main thread; it hides the loading text and, only
 * when the activity has no operation records, shows either the no-data view or the device list.
 */
package com.baidu.netdisk.smsmms.ui;

import android.os.AsyncTask;
import android.view.View;

import com.baidu.pim.PimDeviceBean;
import com.baidu.pim.PimDeviceListBean;

import java.util.ArrayList;

/**
 *
 * 联网获取设备列表 成功后显示设备列表
 *
 */
class DeviceListLoadTask extends AsyncTask<PimDeviceListBean, PimDeviceListBean, PimDeviceListBean> {
    final SmsmmsRecord recordActivity;
    int deviceCount = 0;

    DeviceListLoadTask(SmsmmsRecord activity) {
        recordActivity = activity;
    }

    @Override
    protected PimDeviceListBean doInBackground(PimDeviceListBean... params) {

        return queryDevices(params);
    }

    @Override
    protected void onPostExecute(PimDeviceListBean result) {

        handleResult(result);
    }

    protected void handleResult(PimDeviceListBean result) {
        super.onPostExecute(result);
        recordActivity.mLoadingTextView.setVisibility(View.GONE);
        // If records were found by the time the result arrives, the device views are left
        // untouched.
        if (!recordActivity.ismHasRecord()) {
            // A zero cloud count shows the no-data view without looking at the result or its error
            // code.
            if (deviceCount == 0) {
                recordActivity.refreshDevicesList(false);
            } else {
                // Any nonzero error code also falls back to the no-data view.
                int errorcode = result.getErrorCode();
                if (errorcode == 0) {
                    ArrayList<PimDeviceBean> devices = result.getDeviceList();
                    ArrayList<String> deviceNames = new ArrayList<String>();
                    ArrayList<String> deviceIds = new ArrayList<String>();
                    ArrayList<Integer> deviceSmsCounts = new ArrayList<Integer>();
                    int len = devices.size();
                    // The lists are filled in device order, so position i of names and counts
                    // describes the same device.
                    for (int i = 0; i < len; i++) {
                        deviceIds.add(i, devices.get(i).getDevice());
                        deviceNames.add(i, devices.get(i).getDeviceAlias());
                        deviceSmsCounts.add(i, devices.get(i).getSmsTotal());
                    }
                    // 显示设备列表
                    recordActivity.refreshDeviceList(deviceCount, deviceNames,
                             deviceSmsCounts);

                } else {
                    // error
                    recordActivity.refreshDevicesList(false);
                }
            }
        }

    }

    protected PimDeviceListBean queryDevices(PimDeviceListBean... params) {
        // Runs on the worker thread; deviceCount must be set here before handleResult reads it on
        // the main thread.
        deviceCount = recordActivity.mPimSDKLogic.getCloudSmsCount();// 获取云端短信数
        return recordActivity.mPimSDKLogic.getCloudDevices();
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

}
