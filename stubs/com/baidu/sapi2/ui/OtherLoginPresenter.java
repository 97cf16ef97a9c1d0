/* Stand-in for the Baidu passport SDK (com.baidu.sapi2), which can't be had here: the presenter
 * that the third-party sign-in page is built with. */
package com.baidu.sapi2.ui;

/**
 * Presenter of OtherLoginActivity; the page does its own work, so this only keeps the page it
 * belongs to.
 */
public class OtherLoginPresenter {

    private final OtherLoginActivity mActivity;

    public OtherLoginPresenter(OtherLoginActivity activity) {
        mActivity = activity;
    }

    OtherLoginActivity getActivity() {
        return mActivity;
    }
}
