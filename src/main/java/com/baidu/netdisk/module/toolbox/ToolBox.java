/*
 * Toolbox screen. initView sets a title that greets the current account, then hosts two fragments,
 * the plugin tools and the strengthen tools, each in its own container. showData looks each
 * fragment up by tag and adds only the missing ones in a single transaction, so when the activity
 * is recreated it reuses the fragments the FragmentManager restored instead of adding duplicates.
 * goToMoreApp opens MoreApp only when a network is connected and shows a toast otherwise.
 */
package com.baidu.netdisk.module.toolbox;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

/**
 * 工具箱界面
 *
 */
public class ToolBox extends BaseActivity implements IToolBoxView{

    private static final String TAG = "ToolBox";

    private TextView mTopCenterTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tool_box;
    }

    @Override
    protected void initParam(Context context) {

    }

    @Override
    protected void initView(Context context) {
        mTopCenterTitle = (TextView)findViewById(R.id.top_center_title);
        showTitle();
        showData();
    }

    @Override
    protected void initListener(Context context) {

    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    public void goToMoreApp(View view) {
        // The count is logged on every tap, even when there is no network.
        NetdiskStatisticsLog.addCount("change_app_wap_open");
        // "更多应用"的点击事件
        if (NetworkUtils.isNetworkConnected(this)) {
            Intent intent = new Intent(this, MoreApp.class);
            startActivity(intent);
        } else {
            ToastUtils.showToastById(R.string.network_exception_message);
        }
    }

    public void showData(){
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        boolean isneedCommit = false;
        Fragment pluginsFragment = manager.findFragmentByTag("plugins_tools");
        if (pluginsFragment == null) {
            pluginsFragment = PluginsBoxFragment.newInstance();
            transaction.add(R.id.plugins_tools_area,pluginsFragment, "plugins_tools");
            isneedCommit = true;
        }
        Fragment strengthenFragment = manager.findFragmentByTag("strengthen_tools");
        if (strengthenFragment == null) {
            strengthenFragment =  StrengthenBoxFragment.newInstance();
            transaction.add(R.id.strengthen_tools_area, strengthenFragment,"strengthen_tools");
            isneedCommit = true;
        }
        // Commits only when a fragment was added, so nothing is committed when both were restored.
        if (isneedCommit) {
            transaction.commit();
        }
    }

    private void showTitle() {

        AccountUtils accountUtils = AccountUtils.getInstance();
        String userName = accountUtils.getDisplayName();
        // A null or empty display name falls back to the title without a user name.
        if (TextUtils.isEmpty(userName)){
            mTopCenterTitle.setText(getResources().getString(R.string.toolbox_title_without_un));
        }else{
            mTopCenterTitle.setText(getResources().getString(R.string.toolbox_title, userName));
        }
    }

}
