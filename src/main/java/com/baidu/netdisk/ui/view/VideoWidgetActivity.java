/*
 * Hosts the video widget screen: a title bar with a back action, an info fragment, a download
 * fragment and a scrollable introduction text. initView creates the title helper and adds both
 * fragments in one transaction. initParam and initListener configure that helper, so both rely on
 * initView having created it first. onBackClick closes the activity.
 */
package com.baidu.netdisk.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.view.Window;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;
import com.baidu.netdisk_ss.R;

public class VideoWidgetActivity extends BaseActivity
  implements CommonTitleBarHelper.OnFilePickActivityTitleListener {
    private static final String TAG = "VideoWidgetActivity";

    private CommonTitleBarHelper mTitleManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, because Android requires window features to be
        // requested before any content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_widget;
    }

    @Override
    protected void initView(Context context) {
        // Created only once, even if initView runs again.
        if (mTitleManager == null) {
            mTitleManager = new CommonTitleBarHelper(this);
        }

        VideoWidgetInfoFragmentView videoWidgetInfoFmView = new VideoWidgetInfoFragmentView();
        VideoWidgetDownLoadFragmentView videoWidgetDownLoadFmView = new VideoWidgetDownLoadFragmentView();
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.video_widget_info_framelayout, videoWidgetInfoFmView);
        ft.add(R.id.video_widget_down_load_framelayout, videoWidgetDownLoadFmView);
        // A single commit adds both fragments, each into its own frame layout.
        ft.commit();

        TextView introduceTextView = (TextView) findViewById(R.id.video_widget_introduce_textview);
        // Lets the introduction text scroll inside its TextView when it is longer than the view.
        introduceTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void initParam(Context context) {
        // Uses mTitleManager, which only initView creates.
        mTitleManager.setAlbumText(R.string.video_widget_name);
        mTitleManager.change2UnspinnerMode();
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {
        mTitleManager.setOnFilePickActivityTitleListener(this);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onSelectAllBtnClick() {

    }

}
