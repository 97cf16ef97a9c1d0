/*
 * Fetches the cloud SMS count and the list of backed-up devices for a SmsRestoreTask off the main
 * thread, then reports them on the main thread. An empty cloud is sent to the manager receiver as
 * code 111, which drops the queued restore. Otherwise the caller receiver gets code 116 with the
 * device list, or with only the error code.
 */
package com.baidu.netdisk.smsmms.logic.task;

import android.os.AsyncTask;
import android.os.Bundle;

import com.baidu.pim.PimDeviceBean;
import com.baidu.pim.PimDeviceListBean;

import java.util.ArrayList;

class DeviceListTask extends AsyncTask {
    int cloudSmsCount = 0;

    final SmsRestoreTask task;

    DeviceListTask(SmsRestoreTask restoreTask) {
        super();
        task = restoreTask;
    }

    protected PimDeviceListBean fetchDevices(PimDeviceListBean... params) {
        // Written in the background and read in onPostExecute; AsyncTask makes this write visible
        // to the main thread.
        cloudSmsCount = task.pimManager.getCloudSmsCount();
        return task.pimManager.getCloudDevices();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchDevices();
    }

    protected void deliverResult(PimDeviceListBean result) {
        super.onPostExecute(result);
        // Zero may also be a cached count, because getCloudSmsCount returns the saved value when
        // the server query fails; the caller receiver gets nothing in this branch.
        if (cloudSmsCount == 0) {
            task.managerReceiver.send(111, null);
        } else {
            int code = result.getErrorCode();
            Bundle data = new Bundle();
            if (code == 0) {
                ArrayList<PimDeviceBean> devices = result.getDeviceList();
                ArrayList<String> deviceIds = new ArrayList<String>();
                ArrayList<String> deviceNames = new ArrayList<String>();
                // Ids and names are filled in the same order, so index i of each list describes
                // the same device.
                for (int i = 0; i < devices.size(); i++) {
                    deviceIds.add(i, devices.get(i).getDevice());
                    deviceNames.add(i, devices.get(i).getDeviceAlias());
                }
                data.putStringArrayList("restore_device_list_id", deviceIds);
                data.putStringArrayList("restore_device_list_name", deviceNames);
            }
            data.putInt("restore_device_list_code", code);
            task.callerReceiver.send(116, data);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((PimDeviceListBean) result);
    }
}
