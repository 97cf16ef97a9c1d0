/*
 * Background query for the restore flow of the backup screen. queryDevices runs off the main
 * thread, saving the cloud SMS count in deviceCount and returning the cloud device list.
 * handleResult then runs on the main thread and acts only if the activity's progress dialog is
 * still showing. It dismisses that dialog and shows a no-data dialog, the device-choice dialog, or
 * a short toast, clearing the SmsTaskManger current action on the no-data and error paths.
 */
package com.baidu.netdisk.smsmms.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.baidu.netdisk.smsmms.logic.task.SmsTaskManger;
import com.baidu.netdisk_ss.R;
import com.baidu.pim.PimDeviceBean;
import com.baidu.pim.PimDeviceListBean;

import java.util.ArrayList;

/**
 * 查询设备列表
 *
 */
class DeviceListQueryTask extends AsyncTask {

    /**
     * Written by queryDevices in the background and read by handleResult afterwards; 0 sends the
     * flow to the no-data dialog.
     */
    int deviceCount = 0;
    final SmsmmsBackupMain backupActivity;

    DeviceListQueryTask(SmsmmsBackupMain activity) {
        backupActivity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        return queryDevices();
    }

    @Override
    protected void onPostExecute(Object result) {

        handleResult((PimDeviceListBean) result);
    }

    protected void handleResult(PimDeviceListBean result) {
        super.onPostExecute(result);
        // If the progress dialog is already closed, the result is dropped and the current action
        // is left as it is.
        if (backupActivity.mProgressDialog != null && backupActivity.mProgressDialog.isShowing()) {
            backupActivity.dismissDialog();
            if (deviceCount == 0) {// 查询当前是否为空
                backupActivity.showNoDataDialog(
                        backupActivity.getResources().getString(R.string.smsmms_restore_dialog_title),
                        backupActivity.getResources().getString(R.string.smsmms_restore_none));
                SmsTaskManger.getInstance().clearCurrentAction();
            } else {
                // Error code 0 leads to the device list; any other value clears the action and
                // shows a toast.
                int errorcode = result.getErrorCode();
                if (errorcode == 0) {
                    ArrayList<PimDeviceBean> devices = result.getDeviceList();
                    ArrayList<String> deviceNames = new ArrayList();
                    ArrayList<String> deviceIds = new ArrayList();
                    ArrayList<Integer> deviceSmsCounts = new ArrayList();
                    int len = devices.size();
                    // Names, ids and counts are filled at the same index, so the dialog can match
                    // entries by position.
                    for (int i = 0; i < len; i++) {
                        deviceIds.add(i, devices.get(i).getDevice());
                        deviceNames.add(i, devices.get(i).getDeviceAlias());
                        deviceSmsCounts.add(i, devices.get(i).getSmsTotal());
                    }
                    // 显示设备列表
                    backupActivity.showRestoreDevicesListDialog(deviceNames, deviceIds, deviceSmsCounts, errorcode);
                } else {
                    SmsTaskManger.getInstance().clearCurrentAction();
                    Toast.makeText(backupActivity.mContext, "获取不到设备信息", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    protected PimDeviceListBean queryDevices(PimDeviceListBean... params) {
        deviceCount = backupActivity.pimsdkLogic.getCloudSmsCount();// 获取云端短信数
        return backupActivity.pimsdkLogic.getCloudDevices();
    }

}
