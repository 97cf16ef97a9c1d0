/*
 * Builds the parameter object for the Baidu feedback SDK. It turns location off, sets the
 * customer-manager name, and attaches product and user details plus an empty UserSet. The product
 * part records the Android release, uses the app version name as both version and update date, and
 * takes the uid and a user name from AccountUtils.
 */
package com.baidu.netdisk.feedback;

import android.os.Build;
import android.text.TextUtils;

import com.baidu.feedback.sdk.android.model.ProducUserParam;
import com.baidu.feedback.sdk.android.model.UserParam;
import com.baidu.feedback.sdk.android.model.UserSet;
import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.util.NetDiskUtils;

public class FeedbackParamsBuilder {

    public UserParam build(){
        UserParam params = new UserParam();
        params.setIsGetLocation(false);
        params.setProducCustomerManagerName("百度云");
        params.setProducUserParam(buildProducUserParam());
        params.setUserSet(buildUserSet());
        return params;
    }

    private ProducUserParam buildProducUserParam() {
        ProducUserParam param = new ProducUserParam();
        param.setProductName("BaiduNetdisk");
        param.setProductBuildVersion(Build.VERSION.RELEASE);
        final String versionName = NetDiskUtils.getAppVersionName(NetDiskApplication.getInstance());
        param.setProductUpdateDate(versionName);
        param.setProductVersion(versionName);
        param.setUid(AccountUtils.getInstance().getUid());
        final String userName = AccountUtils.getInstance().getUserName();
        // When the user name is empty or null, the account type name joined directly to the
        // display name is used instead.
        String name = !TextUtils.isEmpty(userName) ? userName : (AccountUtils.getInstance().getAccountTypeName() + AccountUtils.getInstance().getDisplayName());
        param.setUserName(name);
        return param;
    }
    private UserSet buildUserSet(){
        return new UserSet();
    }
}
