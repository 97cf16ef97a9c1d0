/* Stand-in for the Baidu feedback SDK (com.baidu.feedback.sdk.android), which can't be had here:
 * who sends feedback from which product and version. */
package com.baidu.feedback.sdk.android.model;

import java.io.Serializable;

/**
 * Product and user data sent with every feedback: product name and versions, user id and name.
 * An empty uid makes the SDK use a temporary mark from the server instead.
 */
public class ProducUserParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private String productName;
    private String productBuildVersion;
    private String productUpdateDate;
    private String productVersion;
    private String uid;
    private String userName;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductBuildVersion() {
        return productBuildVersion;
    }

    public void setProductBuildVersion(String productBuildVersion) {
        this.productBuildVersion = productBuildVersion;
    }

    public String getProductUpdateDate() {
        return productUpdateDate;
    }

    public void setProductUpdateDate(String productUpdateDate) {
        this.productUpdateDate = productUpdateDate;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
