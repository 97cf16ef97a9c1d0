/* Stand-in for the Baidu SMS cloud SDK (com.baidu.pim), which can't be had here: one
 * device that has messages in the cloud. */
package com.baidu.pim;

/**
 * A device's id, its alias (model name, "_", a short id) and how many SMS it has in the cloud.
 */
public class PimDeviceBean {

    private final String device;

    private final String deviceAlias;

    private final int smsTotal;

    public PimDeviceBean(String device, String deviceAlias, int smsTotal) {
        this.device = device;
        this.deviceAlias = deviceAlias;
        this.smsTotal = smsTotal;
    }

    public String getDevice() {
        return device;
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public int getSmsTotal() {
        return smsTotal;
    }
}
