package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.baidu.netdisk.ui.animation.Rotate3dAnimation;

/**
 * Holds the login page and the register page on top of each other and turns between them with a
 * 3D flip: the first half (0 to 90 degrees) runs here, {@link FlipEndListener} swaps the pages at
 * the midpoint and {@link FlipViewRunnable} runs the second half. The first child is the login
 * page and the second the register page, unless {@link #setPages(View, View)} gives them.
 */
public class LoginRegisterPagerView extends FrameLayout {

    /** Told when the pager turns to the login page (true) or the register page (false). */
    public interface OnLoginRegisterViewSwitchOverListenner {
        void LoginRegisterViewSwich(boolean toLogin);
    }

    /** Page index of the login page. */
    public static final int PAGE_LOGIN = 100;

    /** Page index of the register page (FlipViewRunnable turns to it for this index). */
    public static final int PAGE_REGISTER = 101;

    private static final long HALF_FLIP_DURATION = 500;

    private static final float FLIP_DEPTH_Z = 310.0f;

    View mLoginView;

    View mRegisterView;

    /** True while a flip runs; AnimationDoneListener clears it. */
    boolean isAnimationDoing = false;

    private OnLoginRegisterViewSwitchOverListenner mSwitchOverListener;

    public LoginRegisterPagerView(Context context) {
        super(context);
    }

    public LoginRegisterPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginRegisterPagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mLoginView == null && getChildCount() >= 2) {
            mLoginView = getChildAt(0);
            mRegisterView = getChildAt(1);
            mLoginView.setVisibility(View.VISIBLE);
            mRegisterView.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the two pages into the pager; the login page shows first.
     */
    public void setPages(View loginView, View registerView) {
        removeAllViews();
        mLoginView = loginView;
        mRegisterView = registerView;
        addView(loginView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(registerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loginView.setVisibility(View.VISIBLE);
        registerView.setVisibility(View.GONE);
    }

    /** A click on this view turns to the register page. */
    public void setShowRegisterButton(View button) {
        button.setOnClickListener(new ShowRegisterClickListener(this));
    }

    /** A click on this view turns to the login page. */
    public void setShowLoginButton(View button) {
        button.setOnClickListener(new ShowLoginClickListener(this));
    }

    public void setOnLoginRegisterViewSwitchOverListenner(OnLoginRegisterViewSwitchOverListenner listener) {
        mSwitchOverListener = listener;
    }

    /** @return whether the login page is the one shown */
    public boolean isLoginViewShowing() {
        return mLoginView != null && mLoginView.getVisibility() == View.VISIBLE;
    }

    public void showLoginView() {
        if (mLoginView == null || isLoginViewShowing()) {
            return;
        }
        if (flip(PAGE_LOGIN) && mSwitchOverListener != null) {
            mSwitchOverListener.LoginRegisterViewSwich(true);
        }
    }

    public void showRegisterView() {
        if (mRegisterView == null || mRegisterView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (flip(PAGE_REGISTER) && mSwitchOverListener != null) {
            mSwitchOverListener.LoginRegisterViewSwich(false);
        }
    }

    /**
     * Starts the first half of the flip towards the page; ignored while a flip runs.
     *
     * @return whether a flip started
     */
    private boolean flip(int pageIndex) {
        if (isAnimationDoing) {
            return false;
        }
        isAnimationDoing = true;
        final float centerX = getWidth() / 2.0f;
        final float centerY = getHeight() / 2.0f;
        Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, centerX, centerY, FLIP_DEPTH_Z, true);
        rotation.setDuration(HALF_FLIP_DURATION);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new FlipEndListener(this, pageIndex));
        startAnimation(rotation);
        return true;
    }
}
