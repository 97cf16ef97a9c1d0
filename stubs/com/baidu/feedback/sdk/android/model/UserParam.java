/* Stand-in for the Baidu feedback SDK (com.baidu.feedback.sdk.android), which can't be had here:
 * everything the host app hands to the feedback screen. */
package com.baidu.feedback.sdk.android.model;

/**
 * Input of FeedbackFragmen.setUserParam: product/user data, the look, the name replies are signed
 * with and whether to send the phone's location.
 */
public class UserParam {
    private boolean isGetLocation;
    private String producCustomerManagerName;
    private ProducUserParam producUserParam;
    private UserSet userSet;

    public boolean isGetLocation() {
        return isGetLocation;
    }

    public void setIsGetLocation(boolean getLocation) {
        isGetLocation = getLocation;
    }

    public String getProducCustomerManagerName() {
        return producCustomerManagerName;
    }

    public void setProducCustomerManagerName(String name) {
        producCustomerManagerName = name;
    }

    public ProducUserParam getProducUserParam() {
        return producUserParam;
    }

    public void setProducUserParam(ProducUserParam param) {
        producUserParam = param;
    }

    public UserSet getUserSet() {
        return userSet;
    }

    public void setUserSet(UserSet userSet) {
        this.userSet = userSet;
    }
}
