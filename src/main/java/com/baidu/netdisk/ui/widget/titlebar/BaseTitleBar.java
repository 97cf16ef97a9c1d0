/*
 * Top title bar that takes its views from a ViewStub in the host activity. The constructor
 * inflates the stub at once and binds the left, back, center and right areas, and registers itself
 * as the click listener for the three tappable areas. Its protected setters switch visibility,
 * labels, the spinner arrow and whether the right area is enabled. Clicks go to the
 * ITitleBarClickListener set through setTopTitleBarClickListener. Right-area clicks first announce
 * a select-all or deselect-all accessibility message when the label matches one of those strings.
 */
package com.baidu.netdisk.ui.widget.titlebar;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.xcloud.netdisk.dialog.DialogHelper;
import com.baidu.netdisk_ss.R;

/**
 * 顶部标题栏
 * 
 * 
 */
public class BaseTitleBar extends AbstractTitleBar implements View.OnClickListener {

    private TextView mLeftTextView;

    private TextView mRightTextView;
    private TextView mCenterTitle;

    private LinearLayout mRootLayout;

    private RelativeLayout mLeftLayout;

    private LinearLayout mBackLayout;
    private LinearLayout mRightLayout;
    private ImageView mSpinnerView;
    private ITitleBarClickListener mClickListener;

    /**
     * mActivity has to be assigned before initView, because every view lookup goes through it. The
     * activity's content view must already contain the stub.
     */
    public BaseTitleBar(Activity activity) {
        mActivity = activity;
        initView();
    }

    @Override
    public void initView() {
        ViewStub stub = (ViewStub) findViewById(R.id.viewstub_mynetdisk_app_title);
        // The stub is inflated once, here. An inflated ViewStub removes itself from the hierarchy,
        // so calling initView again would find no stub and fail.
        stub.inflate();
        mRootLayout = (LinearLayout) findViewById(R.id.root_top_title_layout);
        mLeftLayout = (RelativeLayout) findViewById(R.id.top_title_left_layout);
        mLeftLayout.setOnClickListener(this);
        mCenterTitle = (TextView) findViewById(R.id.top_title_center_layout);
        mRightLayout = (LinearLayout) findViewById(R.id.top_title_right_layout);
        mRightLayout.setOnClickListener(this);

        mLeftTextView = (TextView) findViewById(R.id.top_left_title);
        mRightTextView = (TextView) findViewById(R.id.top_right_textview);

        mBackLayout = (LinearLayout) findViewById(R.id.top_title_left_back_layout);
        mBackLayout.setOnClickListener(this);
        mSpinnerView = (ImageView) findViewById(R.id.ic_spinner);
    }

    /**
     * The four visibility setters use GONE rather than INVISIBLE, so a hidden area also gives up
     * its layout space.
     */
    protected void setLeftLayoutVisible(boolean visible) {
        mLeftLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setBackLayoutVisible(boolean visible) {
        mBackLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setCenterTitleVisible(boolean visible) {
        mCenterTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setRightLayoutVisible(boolean visible) {
        mRightLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Swaps the arrow picture: up when expanded, down when collapsed.
     */
    protected void setSpinnerViewExpanded(boolean expanded) {
        mSpinnerView.setBackgroundResource(expanded ? R.drawable.up_arrow : R.drawable.down_arrow);
    }

    protected View getRootView() {
        return mRootLayout;
    }

    protected View getSpinnerView() {
        return mSpinnerView;
    }

    protected void setTopTitleBarClickListener(ITitleBarClickListener clickListener) {
        mClickListener = clickListener;
    }

    protected void setLeftLabel(String title) {
        mLeftTextView.setText(title);
    }

    protected void setLeftLabel(int resid) {
        mLeftTextView.setText(resid);
    }

    protected void setCenterLabel(String title) {
        mCenterTitle.setText(title);
    }

    protected void setCenterLabel(int resid) {
        mCenterTitle.setText(resid);
    }

    protected void setRightLabel(String title) {
        mRightTextView.setText(title);
    }

    protected void setRightLabel(int resid) {
        mRightTextView.setText(resid);
    }

    /**
     * A disabled right area does not deliver clicks, so onRightButtonClicked is not called while
     * it stays disabled.
     */
    protected void setRightEnable(boolean enable) {
        mRightLayout.setEnabled(enable);
    }

    /**
     * Dispatches by view id to the listener. A listener must be set before the first click,
     * because mClickListener is used without a null check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_title_left_layout:
                mClickListener.onLeftButtonClicked();
                break;
            case R.id.top_title_left_back_layout:
                mClickListener.onBackButtonClicked();
                break;
            case R.id.top_title_right_layout:
                // The label is compared with the localized select-all and deselect-all strings so
                // that accessibility services announce the matching action. Any other label skips
                // the announcement.
                final Resources res = NetDiskApplication.getInstance().getResources();
                if (mRightTextView.getText().equals(res.getString(R.string.select_all))) {
                    DialogHelper.announceAccessibilityText(NetDiskApplication.getInstance(), mRightTextView,
                            res.getString(R.string.accessibility_select_all));
                } else if (mRightTextView.getText().equals(res.getString(R.string.deselect_all))) {
                    DialogHelper.announceAccessibilityText(NetDiskApplication.getInstance(), mRightTextView,
                            res.getString(R.string.accessibility_deselect_all));
                }
                // Called on every right-area click, whether or not an announcement was made.
                mClickListener.onRightButtonClicked();
                break;
        }
    }

}
