package com.baidu.netdisk.ui;

/**
 * Posted after the pager was scrolled to the login/register page for the register button: once
 * the scroll has settled it switches that page to registration, which also gives touch back to
 * the pager.
 */
class RegisterScrollDelayTask implements Runnable {

    final LoginRegisterActivity activity;

    RegisterScrollDelayTask(LoginRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.LoginRegisterViewSwich(false);
        }
    }
}
