/*
 * Hosts three tab screens inside one window as an ActivityGroup: checking a radio button starts
 * that tab's activity through the local activity manager and swaps its decor view into the content
 * frame. An index extra on the launching intent picks the starting tab, and the intent's extras
 * are handed to the next tab started and then dropped. Back and menu keys are routed to the
 * embedded activity, except that on the tools tab back needs two presses within the timeout to
 * send the task to the background.
 */
package com.baidu.netdisk.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.module.toolbox.ToolBox;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;
import com.baidu.netdisk_ss.R;

/**
 * Main Activity, responsible for displaying the different tabs.
 */
public class MainActivity extends ActivityGroup
        implements CompoundButton.OnCheckedChangeListener {

    public static final int INDEX_FILELIST_ACTIVITY = 0;

    public static final int INDEX_TRANSFER_ACTIVITY = 2;

    /**
     * Extra read by initTabs; it takes INDEX_FILELIST_ACTIVITY or INDEX_TRANSFER_ACTIVITY, and any
     * other value leaves the checked tab as it was.
     */
    public static final String EXTRA_INDEX_KEY = "INDEX_KEY";

    /**
     * Milliseconds allowed between two back presses for the second one to leave the app.
     */
    private static final long EXIT_TIMEOUT = 2000;

    private RadioGroup mTabs;

    private FrameLayout mContentView;

    /**
     * Time of the back press that last showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long mExitTime = 0;

@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_group_main);
        mTabs = (RadioGroup) findViewById(R.id.rg_tabs);
mContentView = (FrameLayout) findViewById(R.id.fl_content);
        ((RadioButton) findViewById(R.id.rb_filelist))
                .setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rb_transferlist))
                .setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rb_tools)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rb_filelist)).setOnClickListener(new MainActivityEmptyClickListener(this));
        ((RadioButton) findViewById(R.id.rb_transferlist)).setOnClickListener(new MainActivitySecondEmptyClickListener(this));
        ((RadioButton) findViewById(R.id.rb_tools)).setOnClickListener(new MainActivityThirdEmptyClickListener(this));
// Checking a tab fires onCheckedChanged and starts that tab, so the listeners and mContentView
// must be set up before this call.
initTabs(getIntent());

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the current intent so switchTab forwards the new extras to the tab it starts.
        setIntent(intent);
        initTabs(intent);
    }

    private void initTabs(Intent intent) {
        // With no extra the file list is chosen; an index such as 1 matches no case and selects
        // nothing.
        int index = intent.getIntExtra(EXTRA_INDEX_KEY, INDEX_FILELIST_ACTIVITY);
        switch (index) {
        case INDEX_FILELIST_ACTIVITY:
            mTabs.check(R.id.rb_filelist);
            break;
        case INDEX_TRANSFER_ACTIVITY:
            mTabs.check(R.id.rb_transferlist);
            break;
        default:
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching tabs also reports the old button with isChecked false; returning here keeps
        // each switch to one switchTab call.
        if (!isChecked) {
            return;
        }
        String title = "";
        switch (buttonView.getId()) {
            case R.id.rb_filelist:
                NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Netdisk_Tab_My_BaiduYun_Click");
                switchTab(MyNetdiskActivity.class);
                title =  this.getResources().getString(R.string.accessibility_baiduyun);
                break;
            case R.id.rb_transferlist:
                NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Netdisk_Tab_Transfer_List_Click");
            	switchTab(TransferListActivity.class);
                title =  this.getResources().getString(R.string.accessibility_transfer_list);
                break;
            case R.id.rb_tools:
                NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Netdisk_Tab_App_Tools_Click");
                switchTab(ToolBox.class);
                title =  this.getResources().getString(R.string.accessibility_tool_box);
                break;
            default:
                break;
        }

        // The title stays empty when the id matches none of the three tabs.
        MainActivity.this.setTitle(title);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        // Only the key-down of back is handled here; the key-up falls through to normal dispatch.
        if ((KeyEvent.KEYCODE_BACK == event.getKeyCode())
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // File list and transfer tabs handle back themselves; the tools tab uses the
            // double-press exit in back().
            if (isKeyEventDispatched()) {
                getLocalActivityManager().getCurrentActivity().dispatchKeyEvent(event);
            } else {
                back();
            }
        } else if ((KeyEvent.KEYCODE_MENU == event.getKeyCode())) {
            // The menu key opens the embedded activity's options menu instead of the group's.
            Activity activity = getLocalActivityManager().getCurrentActivity();
            activity.openOptionsMenu();
        } else {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }

    private boolean isKeyEventDispatched() {
        return R.id.rb_filelist == mTabs.getCheckedRadioButtonId()
                || R.id.rb_transferlist == mTabs.getCheckedRadioButtonId();
    }

    private void switchTab(Class<?> cls) {
        mContentView.removeAllViews();
        // SINGLE_TOP lets the local activity manager reuse a tab's running activity rather than
        // building a new one.
        Intent intent = new Intent(getApplication(), cls).addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Extras reach only the first tab started after an intent arrives, because the intent is
        // cleared below.
        Intent oldIntent = getIntent();
        if (null != oldIntent) {
            intent.putExtras(oldIntent);
        }

        // The simple class name is the record id, so each tab class keeps one embedded activity
        // across switches.
        Window window = getLocalActivityManager().startActivity(cls.getSimpleName(), intent);
        mContentView.addView(window.getDecorView());
        if (null != oldIntent) {
            // Clearing the intent stops later tab switches from resending the same extras.
            setIntent(null);
        }
        // The cast requires every hosted tab activity to extend BaseActivity.
        BaseActivity.refreshTopActivity((BaseActivity)getCurrentActivity());
    }

    void back() {
        // Example: a hint shown at 10000 ms and a press at 11500 ms gives 1500, not over 2000, so
        // the task moves back; a press at 12500 ms shows the hint again.
        if (System.currentTimeMillis() - mExitTime > EXIT_TIMEOUT) {
            Toast.makeText(getApplicationContext(), R.string.exit_tips,
                    Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            // The task is moved to the background, not finished.
            moveTaskToBack(true);
        }
    }

    void hideTabs() {
        // INVISIBLE keeps the tab bar's layout space, so the content frame does not resize.
        mTabs.setVisibility(View.INVISIBLE);
    }

    void showTabs() {
        mTabs.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Any exception from the framework's save is caught and dropped, so the call returns
        // without it.
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The embedded tab activity gets the configuration change as well.
        getCurrentActivity().onConfigurationChanged(newConfig);
    }
}
