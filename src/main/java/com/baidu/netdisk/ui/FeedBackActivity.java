/*
 * Shows a feedback screen: it loads a layout containing a feedback fragment and passes it the user
 * parameters built by FeedbackParamsBuilder. The base activity's setup hooks are overridden as
 * no-ops or return 0 or null.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.baidu.feedback.sdk.android.api.FeedbackFragmen;
import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.feedback.FeedbackParamsBuilder;
import com.baidu.netdisk_ss.R;

public class FeedBackActivity extends BaseActivity {

    private static final String TAG = "FeedBackActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before the content view is set, as Android requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);

        // The fragment comes from the inflated layout; if the layout lacks it, the setUserParam
        // call below throws.
        FeedbackFragmen mFragment = (FeedbackFragmen) getSupportFragmentManager()
                .findFragmentById(R.id.feedbackfragment);

        // 构建FeedbackApi的参数
        FeedbackParamsBuilder builder = new FeedbackParamsBuilder();

        // 设置FeedbackApi的用户参数
        mFragment.setUserParam(builder.build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView(Context context) {

    }

    @Override
    protected void initParam(Context context) {

    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {

    }
}
