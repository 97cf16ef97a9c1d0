/*
 * Click handler that switches the login/register pager to its login view.
 */
package com.baidu.netdisk.ui.widget;

import android.view.View;

class ShowLoginClickListener implements View.OnClickListener {

    final LoginRegisterPagerView loginPager;

    ShowLoginClickListener(LoginRegisterPagerView loginPager) {
        this.loginPager = loginPager;
    }

    @Override
    public void onClick(View v) {
        loginPager.showLoginView();
    }
}
