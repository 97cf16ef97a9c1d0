package com.baidu.netdisk.module.pullrefresh;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

/**
 * A vertical layout that puts a refresh header above a scrollable view and lets the user pull the
 * view down to refresh. The header is hidden above the top edge; pulling while the view is at its
 * start scrolls the layout to reveal it. Released past the header height, the layout stays in the
 * refreshing state and calls its {@link OnRefreshListener} until {@link #onRefreshComplete(boolean)}.
 * When a refresh-time key is set, the time of each completed refresh is kept in the user's
 * settings and shown in the header.
 *
 * @param <T> the view that scrolls and refreshes
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Told when the user asks for a refresh.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /** Pull from the start of the view. Only this direction is offered. */
    public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;

    public static final int MODE_PULL_UP_TO_REFRESH = 0x2;

    public static final int MODE_BOTH = 0x3;

    static final int STATE_RESET = 0;

    static final int STATE_PULL_TO_REFRESH = 0x1;

    static final int STATE_RELEASE_TO_REFRESH = 0x2;

    static final int STATE_REFRESHING = 0x8;

    /** Finger travel is divided by this to get the header scroll. */
    static final float FRICTION = 2.0f;

    private int mMode = MODE_PULL_DOWN_TO_REFRESH;

    private int mState = STATE_RESET;

    private boolean mPullToRefreshEnabled = true;

    private boolean mIsBeingDragged;

    private float mInitialMotionY;

    private float mLastMotionX;

    private float mLastMotionY;

    private int mTouchSlop;

    private int mHeaderHeight;

    private String mKeyOfRefreshTime;

    private final Handler mHandler = new Handler();

    private SmoothScrollRunnable mCurrentSmoothScrollRunnable;

    private OnRefreshListener mOnRefreshListener;

    private LinearLayout mHeaderLayout;

    private ImageView mArrowView;

    private ProgressBar mProgressView;

    private TextView mTipsView;

    private TextView mLastUpdatedView;

    private RotateAnimation mRotateAnimation;

    private RotateAnimation mResetRotateAnimation;

    T mRefreshableView;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, int mode) {
        super(context);
        mMode = mode;
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Creates the view that scrolls and refreshes. Called once, from the constructor.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * @return true when the refreshable view shows its very start, so a pull can begin
     */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isPullToRefreshEnabled() {
        return mPullToRefreshEnabled;
    }

    /**
     * Turns pulling on or off. A refresh already running is not affected.
     */
    public void setPullToRefreshEnabled(boolean enabled) {
        mPullToRefreshEnabled = enabled;
    }

    public final int getMode() {
        return mMode;
    }

    /**
     * The settings key under which the time of the last completed refresh is kept.
     */
    public void setKeyOfRefreshCompleteTime(String key) {
        mKeyOfRefreshTime = key;
        updateLastUpdatedLabel();
    }

    public final boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    /**
     * Shows the header in the refreshing state without asking the listener.
     */
    public final void setRefreshing() {
        if (!isRefreshing()) {
            setState(STATE_REFRESHING);
            smoothScrollTo(-mHeaderHeight);
        }
    }

    /**
     * Ends a refresh and hides the header. Ignored unless a refresh is running.
     *
     * @param isSaveTime whether to keep the current time as the time of the last refresh
     */
    public void onRefreshComplete(boolean isSaveTime) {
        if (mState != STATE_REFRESHING) {
            return;
        }
        if (isSaveTime && !TextUtils.isEmpty(mKeyOfRefreshTime)) {
            ConfigStore2.putString(mKeyOfRefreshTime, NetDiskUtils.getCurrentDateTime());
            ConfigStore2.commit();
        }
        setState(STATE_RESET);
        smoothScrollTo(0);
    }

    /**
     * Scrolls the layout so the header shows; a negative y reveals it.
     */
    final void setHeaderScroll(int y) {
        scrollTo(0, y);
    }

    protected final int getHeaderHeight() {
        return mHeaderHeight;
    }

    /**
     * Adds the refreshable view below the header. A subclass may wrap it first.
     */
    protected void addRefreshableView(Context context, T refreshableView) {
        addView(refreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    mLastMotionX = event.getX();
                    mIsBeingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isReadyForPull()) {
                    final float y = event.getY();
                    final float dy = y - mLastMotionY;
                    final float dx = Math.abs(event.getX() - mLastMotionX);
                    if (dy > mTouchSlop && dy > dx) {
                        mLastMotionY = y;
                        mIsBeingDragged = true;
                    }
                }
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    updateLastUpdatedLabel();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == STATE_RELEASE_TO_REFRESH) {
                        setState(STATE_REFRESHING);
                        smoothScrollTo(-mHeaderHeight);
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh();
                        }
                    } else {
                        setState(STATE_RESET);
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private boolean canPull() {
        return mPullToRefreshEnabled && (mMode & MODE_PULL_DOWN_TO_REFRESH) != 0 && !isRefreshing();
    }

    /**
     * Follows the finger: the header shows half the travel, and passing its full height arms the
     * refresh.
     */
    private void pullEvent() {
        final int newHeight = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
        setHeaderScroll(newHeight);
        if (newHeight != 0) {
            // A first move may already pass the header height: any state but armed arms it.
            if (mState != STATE_RELEASE_TO_REFRESH && mHeaderHeight < Math.abs(newHeight)) {
                setState(STATE_RELEASE_TO_REFRESH);
            } else if (mState != STATE_PULL_TO_REFRESH && mHeaderHeight >= Math.abs(newHeight)) {
                setState(STATE_PULL_TO_REFRESH);
            }
        }
    }

    private void smoothScrollTo(int y) {
        if (mCurrentSmoothScrollRunnable != null) {
            mCurrentSmoothScrollRunnable.stop();
        }
        if (getScrollY() != y) {
            mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(this, mHandler, getScrollY(), y);
            mHandler.post(mCurrentSmoothScrollRunnable);
        }
    }

    private void setState(int state) {
        final int oldState = mState;
        mState = state;
        switch (state) {
            case STATE_PULL_TO_REFRESH:
                mProgressView.setVisibility(View.GONE);
                mArrowView.setVisibility(View.VISIBLE);
                mArrowView.clearAnimation();
                if (oldState == STATE_RELEASE_TO_REFRESH) {
                    mArrowView.startAnimation(mResetRotateAnimation);
                }
                mTipsView.setText(R.string.pull_to_refresh_pull_to_refresh);
                break;
            case STATE_RELEASE_TO_REFRESH:
                mArrowView.clearAnimation();
                mArrowView.startAnimation(mRotateAnimation);
                mTipsView.setText(R.string.pull_to_refresh_unlash_to_refresh);
                break;
            case STATE_REFRESHING:
                mArrowView.clearAnimation();
                mArrowView.setVisibility(View.INVISIBLE);
                mProgressView.setVisibility(View.VISIBLE);
                mTipsView.setText(R.string.pull_to_refresh_refreshing);
                break;
            case STATE_RESET:
            default:
                mArrowView.clearAnimation();
                mArrowView.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.GONE);
                mTipsView.setText(R.string.pull_to_refresh_pull_to_refresh);
                updateLastUpdatedLabel();
                break;
        }
    }

    private void updateLastUpdatedLabel() {
        if (mLastUpdatedView == null) {
            return;
        }
        if (!TextUtils.isEmpty(mKeyOfRefreshTime) && ConfigStore2.has(mKeyOfRefreshTime)) {
            String lastUpdateTime = ConfigStore2.getString(mKeyOfRefreshTime);
            mLastUpdatedView.setText(String.format(
                    getResources().getString(R.string.pull_to_refresh_last_uplaod_time), lastUpdateTime));
            mLastUpdatedView.setVisibility(View.VISIBLE);
        } else {
            mLastUpdatedView.setVisibility(View.GONE);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeaderLayout = createHeader(context);
        addView(mHeaderLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mRefreshableView = createRefreshableView(context, attrs);
        addRefreshableView(context, mRefreshableView);

        // The header sits above the top edge: its height is taken off as negative top padding and
        // pulling scrolls it back into view.
        measureView(mHeaderLayout);
        mHeaderHeight = mHeaderLayout.getMeasuredHeight();
        setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), getPaddingBottom());

        mRotateAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDuration(150);
        mRotateAnimation.setFillAfter(true);
        mResetRotateAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mResetRotateAnimation.setInterpolator(new LinearInterpolator());
        mResetRotateAnimation.setDuration(150);
        mResetRotateAnimation.setFillAfter(true);

        setState(STATE_RESET);
    }

    private LinearLayout createHeader(Context context) {
        int padding = dp(context, 10);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        header.setPadding(padding, padding, padding, padding);

        mArrowView = new ImageView(context);
        mArrowView.setImageResource(R.drawable.pull_to_refresh_arrow);
        header.addView(mArrowView, new LinearLayout.LayoutParams(dp(context, 24), dp(context, 36)));

        mProgressView = new ProgressBar(context);
        mProgressView.setIndeterminate(true);
        mProgressView.setVisibility(View.GONE);
        header.addView(mProgressView, new LinearLayout.LayoutParams(dp(context, 24), dp(context, 24)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        mTipsView = new TextView(context);
        mTipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        texts.addView(mTipsView);
        mLastUpdatedView = new TextView(context);
        mLastUpdatedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mLastUpdatedView.setVisibility(View.GONE);
        texts.addView(mLastUpdatedView);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = padding;
        header.addView(texts, textParams);
        return header;
    }

    private static void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int childHeightSpec;
        if (p.height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
