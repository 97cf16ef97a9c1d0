/*
 * Shows a full-screen notice in one of two modes, chosen by an int extra: a login-task success
 * message or a quota task guide. Each mode has its own background and its own three HTML-formatted
 * texts. The two public starters pass the mode to the private startActivity. initParam then reads
 * the mode, fills the views found in initView and runs QuotaTaskGuideAsync. The View-taking
 * methods onClick and onCancel leave the screen, either by opening settings with the quota task
 * extra or by simply closing.
 */
package com.baidu.netdisk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.util.ConnectivityChecker;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk_ss.R;

/**
 * 登录任务完成提示，及任务引导界面
 *
 */

public class QuotaTaskGuideActivity extends BaseActivity {
    /**
     * Intent extra key that carries TYPE_LOGIN_SUCESS or TYPE_GUIDE.
     */
    private static final String KEY_TYPE = "type";
    private static final int TYPE_LOGIN_SUCESS = 1;
    private static final int TYPE_GUIDE = 2;
    private TextView mContentTextView1;
    private TextView mContentTextView2;
    private TextView mContentTextView3;
    private RelativeLayout mBackgroundView;

    private static void startActivity(Activity parentActivity, int type) {
        // The intent is built from the application context but started from the parent activity.
        Intent intent = new Intent(parentActivity.getApplicationContext(), QuotaTaskGuideActivity.class);
        intent.putExtra(KEY_TYPE, type);
        parentActivity.startActivity(intent);
    }

    public static void startLoginQuotaTaskSucessGuildActivity(Activity parentActivity) {
        startActivity(parentActivity, TYPE_LOGIN_SUCESS);
    }

    public static void startQuotaTaskGuideActivity(Activity parentActivity) {
        startActivity(parentActivity, TYPE_GUIDE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.quota_task_guide_activity;
    }

    @Override
    protected void initView(Context context) {
        mBackgroundView = (RelativeLayout) findViewById(android.R.id.background);
        mContentTextView1 = (TextView) findViewById(android.R.id.text1);
        mContentTextView2 = (TextView) findViewById(android.R.id.text2);
        mContentTextView3 = (TextView) findViewById(R.id.text);
    }

    @Override
    protected void initParam(Context context) {
        // A missing extra defaults to TYPE_GUIDE. Any value other than TYPE_GUIDE, not only
        // TYPE_LOGIN_SUCESS, selects the login success background and strings.
        int type = getIntent().getIntExtra(KEY_TYPE, TYPE_GUIDE);
        mBackgroundView.setBackgroundResource((TYPE_GUIDE == type) ? R.drawable.bg_quota_guide
                : R.drawable.bg_quota_login_task_success);
        mContentTextView1
                .setText(Html.fromHtml(getString((TYPE_GUIDE == type) ? R.string.quota_task_guide1
                        : R.string.quota_task_login_sucess1)));
        mContentTextView2
                .setText(Html.fromHtml(getString((TYPE_GUIDE == type) ? R.string.quota_task_guide2
                        : R.string.quota_task_login_sucess2)));
        mContentTextView3
                .setText(Html.fromHtml(getString((TYPE_GUIDE == type) ? R.string.quota_task_guide3
                        : R.string.quota_task_login_sucess3)));
        new QuotaTaskGuideAsync(this).execute();
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {

    }

    public void onClick(View view) {
        // 去完成任务
        if (new ConnectivityChecker(getApplicationContext()).checkNetworkAndPrompt()) {
            NetdiskStatisticsLog.addCount("quota_go_to");
            // Passes show_query_quota_task_activity=true to SettingsActivity, then closes this
            // screen behind it.
            startActivity(new Intent(getApplicationContext(), SettingsActivity.class)
                    .putExtra("show_query_quota_task_activity", true));
            finish();
        }
    }

    public void onCancel(View view) {
        // 知道了，取消关闭
        NetdiskStatisticsLog.addCount("quota_i_konw");
        // Closes without any network check, after counting the click.
        finish();
    }
}
