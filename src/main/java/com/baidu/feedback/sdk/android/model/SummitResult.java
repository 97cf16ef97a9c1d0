/*
 * Result subtype adding a login flag and a temporary mark string, which parsed responses fill
 * through the setters.
 */
package com.baidu.feedback.sdk.android.model;

/**
 * 是否登陆及临时标记
 * 
 */
public class SummitResult extends Result {
    /**
     * Stays -1 until a response sets it.
     */
    private int isLogin = -1;
    private String tmp_mark;

    public int getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(int isLogin) {
        this.isLogin = isLogin;
    }

    public String getTmp_mark() {
        return tmp_mark;
    }

    public void setTmp_mark(String tmp_mark) {
        this.tmp_mark = tmp_mark;
    }
}
