/*
 * Click handler that logs the mtj_l_10 mobile statistics event and then switches the
 * login/register pager to its register view.
 */
package com.baidu.netdisk.ui.widget;

import android.view.View;

import com.baidu.netdisk.util.NetdiskStatisticsLog;

class ShowRegisterClickListener implements View.OnClickListener {

    final LoginRegisterPagerView loginPager;

    ShowRegisterClickListener(LoginRegisterPagerView loginPager) {
        this.loginPager = loginPager;
    }

    @Override
    public void onClick(View v) {
        NetdiskStatisticsLog.logMobileEvent("mtj_l_10");
        loginPager.showRegisterView();
    }
}
