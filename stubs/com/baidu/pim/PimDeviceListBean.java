/* Stand-in for the Baidu SMS cloud SDK (com.baidu.pim), which can't be had here: the
 * devices that have messages in the cloud. */
package com.baidu.pim;

import java.util.ArrayList;

/**
 * Error code 0 with the device list, or the error code (39304: server not reachable) with an
 * empty list.
 */
public class PimDeviceListBean {

    private final int errorCode;

    private final ArrayList<PimDeviceBean> deviceList;

    public PimDeviceListBean(int errorCode, ArrayList<PimDeviceBean> deviceList) {
        this.errorCode = errorCode;
        this.deviceList = deviceList == null ? new ArrayList<PimDeviceBean>() : deviceList;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ArrayList<PimDeviceBean> getDeviceList() {
        return deviceList;
    }
}
