/*
 * Registers a BDUSS through the Coupon library on the worker thread that
 * UserInfoClient.registerBduss starts. isRegisterSuccess judges the raw result string. Only
 * success sends SUCCESS_CODE to the handler, which in TokenSaveRunnable's call is
 * PcsAccountManager's ToastHandler. Failures and exceptions show nothing to the user.
 */
package com.baidu.pcs;

import android.os.Handler;

import com.baidu.coupon.Coupon;
import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.NetdiskLog;

class RegisterRunnable implements Runnable {
    final UserInfoClient owner;
    final String bduss;
    final Handler handler;

    RegisterRunnable(UserInfoClient userInfoClient,
                     String bduss, Handler handler) {
        owner = userInfoClient;
        this.bduss = bduss;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            Coupon coupon = new Coupon();
            String result = coupon.enhanceRegisterForBduss(NetDiskApplication.instance, bduss, "309847",
                    "0");
            NetdiskLog.info("BaiduOAuthUtility",
                    result);
            if (owner.isRegisterSuccess(result)) {
                NetdiskLog.info("BaiduOAuthUtility",
                        result);
                handler.sendEmptyMessage(UserInfoClient.SUCCESS_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
