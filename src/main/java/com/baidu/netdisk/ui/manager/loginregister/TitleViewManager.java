/*
 * Base for screens with a title bar. The constructor inflates the subclass's layout, and initView
 * then finds the title text, left layout and right button and makes this object their click
 * listener. Callers must run initView before the setters. Until then the view fields are null, and
 * each setter does nothing rather than fail.
 */
package com.baidu.netdisk.ui.manager.loginregister;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;

public abstract class TitleViewManager implements View.OnClickListener {
    private static final String TAG = "TitleViewManager";
    protected Activity mActivity;
    protected View mRootView;
    protected LinearLayout mLeftBtn;
    protected Button mRightBtn;
    protected TextView mTitle;
    protected LayoutInflater mViewInflater;
    
    public TitleViewManager(Activity activity) {
        mActivity = activity;
        mViewInflater = LayoutInflater.from(mActivity);
        if (mViewInflater != null) {
            // The layout is inflated with no parent, so the caller must attach getRootView() to a
            // container itself.
            mRootView = mViewInflater.inflate(getLayoutId(), null); 
        }
    }
    
    protected abstract int getLayoutId();
    
    /**
     * Returns null, after logging, when no root view was inflated, so callers must be ready for a
     * null result.
     */
    protected View findViewById(int id) {
        if (mRootView == null) {
            NetdiskLog.e(TAG, "findViewById::mRootView == null");
            return null;
        }
        
        return mRootView.findViewById(id);
    }
    
    public View getRootView() {
        return mRootView;
    }

    /**
     * The subclass layout must contain all three ids; otherwise findViewById returns null and the
     * listener calls below throw.
     */
    public void initView() {
        if (mViewInflater == null) {
            NetdiskLog.e(TAG, "LayoutInflater error");
            return;
        }
        mTitle = (TextView)findViewById(R.id.title);
        mLeftBtn = (LinearLayout)findViewById(R.id.title_left_label_layout);
        mRightBtn = (Button)findViewById(R.id.title_btn_right);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
    }
    
    public void setOnLeftBtnClickListener(View.OnClickListener listener) {
        if (mLeftBtn != null) {
            mLeftBtn.setOnClickListener(listener);
        }
    }
    
    public void setOnRightBtnClickListener(View.OnClickListener listener) {
        if (mRightBtn != null) {
            mRightBtn.setOnClickListener(listener);
        }
    }
    
    public void setTitleText(String text) {
        if (mTitle != null) {
            mTitle.setText(text);
        }
    }
    
    public void setTitleText(int resourceId) {
        if (mTitle != null) {
            mTitle.setText(resourceId);
        }
    }
    
    /**
     * For the left control, visibility only decides whether it is clickable; it stays on screen
     * either way. The right button really is shown or hidden.
     */
    public void setBtnVisibility(int leftVisibility, int rightVisibility) {
        if (mLeftBtn != null) {
            mLeftBtn.setClickable(leftVisibility == View.VISIBLE);
        }
        if (mRightBtn != null) {
            mRightBtn.setVisibility(rightVisibility);
        }
    }
    
    public void setBtnText(int leftText, int rightText) {
        if (mLeftBtn != null) {
        }
        if (mRightBtn != null) {
            mRightBtn.setText(rightText);
        }
    }
}
