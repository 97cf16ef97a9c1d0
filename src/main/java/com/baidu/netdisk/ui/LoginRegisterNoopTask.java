/*
 * Runnable bound to the login-register activity whose run does nothing.
 */
package com.baidu.netdisk.ui;

class LoginRegisterNoopTask implements Runnable {

    final LoginRegisterActivity activity;

    LoginRegisterNoopTask(LoginRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
    }

}
