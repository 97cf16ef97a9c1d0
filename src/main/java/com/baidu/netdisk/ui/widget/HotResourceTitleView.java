/*
 * Title bar with a back button, a title text, a right-hand favorite button and a small tag image
 * (a red dot) on that button. The child views are looked up in onFinishInflate, so most setters
 * check for null and do nothing before inflation finishes. The dot is refreshed either on demand
 * through a background task or through a local broadcast receiver. The host must pair
 * registerRefreshTagReceiver with unRegisterRefreshTagReceiver.
 */
package com.baidu.netdisk.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

public class HotResourceTitleView extends RelativeLayout {

    private static final String TAG = "HotResourceTitleView";

    private LinearLayout mBackBtn;

    private TextView mTitleText;

    private Button mFavoriteBtn;

    ImageView mFavBtnTag;

    /**
     * One receiver instance is created with the view and kept for its lifetime, so unregistering
     * removes exactly the receiver that was registered.
     */
    private BroadcastReceiver mRefreshTagReceiver = new OfflineTaskReceiver(this);

    public HotResourceTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HotResourceTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotResourceTitleView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The fields stay null until this runs, which is why the setters below guard against null.
        mBackBtn = (LinearLayout) findViewById(R.id.title_left_label_layout);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mFavoriteBtn = (Button) findViewById(R.id.title_btn_right);
        mFavBtnTag = (ImageView) findViewById(R.id.right_btn_tag);
    }

    /**
     * 以父控件为坐标系，收藏按钮的小红点中心点在erect坐标系中的位置
     *
     * @return 小红点中心点的位置
     */
    public Pair<Integer, Integer> getFavBtnLocation() {
        // Stays null when the favorite button was not found, so callers must handle a null result.
        Pair<Integer, Integer> localPair = null;
        if (mFavoriteBtn != null) {
            NetdiskLog.d(TAG, "right=" + mFavoriteBtn.getRight());
            // x is the horizontal center of the button (left + width / 2), and y is twice the
            // height minus the top. For example, left 200, width 80, top 10 and height 40 give
            // (240, 70).
            localPair = new Pair<Integer, Integer>(mFavoriteBtn.getLeft() + mFavoriteBtn.getWidth()
                    / 2, mFavoriteBtn.getHeight() * 2 - mFavoriteBtn.getTop());
        }

        return localPair;
    }

    public void refreshFavBtnTag() {

        NetdiskLog.d(TAG, "refreshFavBtnTag");

        // The favorite button is used here without a null check, so this must only be called after
        // inflation. The refresh task runs while the button is visible or invisible and is skipped
        // only when the button is GONE.
        if (View.GONE != mFavoriteBtn.getVisibility()) {
            new FavBtnRefreshTask(this).execute();
        }
    }

    public void showBackBtn() {
        if (mBackBtn != null) {
            mBackBtn.setVisibility(View.VISIBLE);
        }
    }

    public void hideBackBtn() {
        if (mBackBtn != null) {
            mBackBtn.setVisibility(View.GONE);
        }
    }

    public void setTitleText(int titleId) {
        if (mTitleText != null) {
            mTitleText.setText(titleId);
        }
    }

    /**
     * String overload of the resource-id version above; both do nothing before inflation.
     */
    public void setTitleText(String titleId) {
        if (mTitleText != null) {
            mTitleText.setText(titleId);
        }
    }

    public void setRightButtonText(int titleId) {
        if (mFavoriteBtn != null) {
            mFavoriteBtn.setText(titleId);
        }
    }

    public void setBackBtnClick(OnClickListener listener) {
        if (mBackBtn != null) {
            mBackBtn.setOnClickListener(listener);
        }
    }

    public void setFavoriteBtnClick(OnClickListener listener) {
        if (mFavoriteBtn != null) {
            mFavoriteBtn.setOnClickListener(listener);
        }
    }

    public void showFavBtnTag() {
        if (mFavBtnTag != null) {
            mFavBtnTag.setVisibility(View.VISIBLE);
        }
    }

    public void hideFavBtnTag() {
        if (mFavBtnTag != null) {
            mFavBtnTag.setVisibility(View.GONE);
        }
    }

    public void showFavoriteBtn() {
        if (mFavoriteBtn != null) {
            mFavoriteBtn.setVisibility(View.VISIBLE);
        }
    }

    public void hideFavoriteBtn() {
        if (mFavoriteBtn != null) {
            mFavoriteBtn.setVisibility(View.GONE);
        }

        // The dot is hidden together with the button, but without a null check, so this also
        // requires that inflation has finished.
        mFavBtnTag.setVisibility(View.GONE);
    }

    /**
     * 动态配置收藏（词条）按钮是否显示
     */
    public static void disableHideFavConfig() {
        // Writes false under the "offline_title_fav_icon" key in ConfigStore2; it does not touch
        // any view.
        ConfigStore2.putBoolean("offline_title_fav_icon", false);
    }

    /**
     * 注册广播接收器用以刷新收藏按钮上的小红点逻辑
     */
    public void registerRefreshTagReceiver() {
        IntentFilter filter = new IntentFilter();
        // The receiver reacts only to this local action, which is broadcast when a new offline
        // task finishes.
        filter.addAction("com.baidu.netdisk.ACTION_NEW_FINISH_OFFLINE_TASK");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mRefreshTagReceiver,
                filter);
    }

    /**
     * 解除广播接收器用以刷新收藏按钮上的小红点逻辑
     */
    public void unRegisterRefreshTagReceiver() {
        // Must follow a matching registerRefreshTagReceiver call on the same view, because the
        // same receiver instance is used.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mRefreshTagReceiver);
    }

}
