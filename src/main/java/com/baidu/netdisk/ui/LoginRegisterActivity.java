/*
 * Presents a swipeable guide with a login button and returns RESULT_OK when the user chooses to
 * log in while online. initParam reads the launch style, creates the login and register view
 * managers, and builds the guide pages. It then derives loginRegisterPagePos and lastGuidePage
 * from the page count and attaches ViewPagerManager with this activity as listener. onPageSelected
 * toggles the login button and announces accessibility text, and it shows a one-time toast for
 * non-normal launches on the login/register position. Activity results go to both view managers,
 * and back press finishes every activity ActivityStackHelper tracks.
 */
package com.baidu.netdisk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.ui.bean.ItemView;
import com.baidu.netdisk.ui.bean.ResourceItemView;
import com.baidu.netdisk.ui.manager.ViewPagerManager;
import com.baidu.netdisk.ui.manager.loginregister.LoginViewManager;
import com.baidu.netdisk.ui.manager.loginregister.RegisterViewManager;
import com.baidu.netdisk.ui.widget.CustomViewPager;
import com.baidu.netdisk.ui.widget.LoginRegisterPagerView;
import com.baidu.netdisk.ui.widget.PageIndexView;
import com.baidu.netdisk.ui.widget.SingleClickButton;
import com.baidu.netdisk.util.ActivityStackHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.config.ConfigStore;
import com.baidu.netdisk_ss.R;
import com.baidu.xcloud.netdisk.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 登陆注册界面的Activity<br/>
 *
 *
 */
public class LoginRegisterActivity extends BaseActivity implements View.OnClickListener,
        ViewPagerManager.OnPagerSelectedListenner,
        LoginRegisterPagerView.OnLoginRegisterViewSwitchOverListenner {
    private static final String TAG = "LoginRegisterActivity";

    /**
     * Number of guide pages produced by initPageItemList: 4 for normal style, 2 otherwise.
     */
    private int pageCount;

    /**
     * Set equal to pageCount, one past the last guide index. Example: normal style gives 4, so
     * guide pages are 0 to 3.
     */
    private int loginRegisterPagePos;

    private SingleClickButton mLoginBtn;

    private LoginViewManager mLoginViewManager;

    private RegisterViewManager mRegisterViewManager;

    private ViewPagerManager mViewPagerManager;

    public static final int NORMAL_STYLE = 100;
    public static final int WAP_OPEN_STYLE = 101;

    public static final String STYLE = "type";
    public static final String HAS_SHOWED = "has_showed";

    private ImageView mCoupontipImgView;

    /**
     * Example: normal style gives 3, WAP style gives 1.
     */
    private int lastGuidePage;

    /**
     * Starts as NORMAL_STYLE but is reassigned from the intent in initParam before the pages are
     * built.
     */
    private int style = NORMAL_STYLE;

    /**
     * A Handler made without a Looper argument binds to the creating thread's Looper, here the one
     * that constructs the activity.
     */
    private Handler mHandler = new Handler();

    /**
     * Delay in milliseconds before RegisterScrollDelayTask runs after a register click.
     */
    private static final long DELAY_TIME = 500L;

    private static final int FIRST_PAGE = 0;

    /**
     * Cleared after the first toast, so showToast displays its message at most once per activity
     * instance.
     */
    private boolean isFirstShow = true;
    /*
     * (non-Javadoc)
     * @see com.baidu.netdisk.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetdiskLog.debug(TAG, "taskId = " + getTaskId());
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.netdisk.BaseActivity#getLayoutId()
     */
    @Override
    protected int getLayoutId() {
        return R.layout.layout_login_register_activity;
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.netdisk.BaseActivity#initView(android.content.Context)
     */
    @Override
    protected void initView(Context context) {
        mLoginBtn = (SingleClickButton) findViewById(R.id.loginBtn);
        mCoupontipImgView = (ImageView) findViewById(R.id.coupon_tip);
        // The coupon tip is shown unless the stored flag is explicitly false, because the default
        // passed is true.
        if(ConfigStore.getBoolean("is_coupon_tip_show", true)) {
            mCoupontipImgView.setVisibility(View.VISIBLE);
        } else {
            mCoupontipImgView.setVisibility(View.GONE);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.netdisk.BaseActivity#initParam(android.content.Context)
     */
    @Override
    protected void initParam(Context context) {
        // A launch without the STYLE extra is treated as NORMAL_STYLE.
        style = getIntent().getIntExtra(STYLE, NORMAL_STYLE);

        mLoginViewManager = new LoginViewManager(this);
        mRegisterViewManager = new RegisterViewManager(this);
        // style must be read first, because initPageItemList picks pages from it.
        List<ItemView> pageItemList = initPageItemList();
        pageCount = pageItemList.size();
        loginRegisterPagePos = pageCount;
        // lastGuidePage is the index of the last guide image, just before the
        // login/register position.
        lastGuidePage = loginRegisterPagePos - 1;

        CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        PageIndexView idxView = (PageIndexView) findViewById(R.id.pageIndexView);
        mViewPagerManager = new ViewPagerManager(viewPager, idxView, pageItemList);
        mViewPagerManager.setOnPagerSelectedListenner(this);
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.netdisk.BaseActivity#initHandler()
     */
    @Override
    protected Handler initHandler() {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.netdisk.BaseActivity#initListener(android.content.Context)
     */
    @Override
    protected void initListener(Context context) {
        mLoginBtn.setOnClickListener(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to both managers, and each one receives the request code to
        // act on.
        mLoginViewManager.onActivityResult(requestCode, resultCode, data);
        mRegisterViewManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this activity, and finishAll then closes the other tracked
        // activities.
        ActivityStackHelper.finishAll(NetDiskApplication.getInstance());
    }

    /**
     * 按启动方式生成引导页列表
     */
    private List<ItemView> initPageItemList() {

        List<ItemView> items = new ArrayList<ItemView>();
        // Any style other than NORMAL_STYLE, such as WAP_OPEN_STYLE (101), gets the two-page set.
        if (NORMAL_STYLE == style) {
            items.add(new ResourceItemView(R.drawable.user_guide_1st, this));
            items.add(new ResourceItemView(R.drawable.user_guide_2nd, this));
            items.add(new ResourceItemView(R.drawable.user_guide_3rd, this));
            items.add(new ResourceItemView(R.drawable.user_guide_4th, this));
        } else {
            items.add(new ResourceItemView(R.drawable.user_guide_5th, this));
            items.add(new ResourceItemView(R.drawable.user_guide_2nd, this));
        }
        return items;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.loginBtn:
                // FIRST_PAGE is 0 and lastGuidePage is at least 1, so at most one of these two
                // counters is bumped per click.
                if(mViewPagerManager.getCurrentShowItemPos() == FIRST_PAGE) {
                    // On the first page only the first-page counter is bumped, so a click there is
                    // counted once.
                    NetdiskStatisticsLog.addPendingCount("open_login_in_first_page");
                }

                if(mViewPagerManager.getCurrentShowItemPos() == lastGuidePage) {
                    NetdiskStatisticsLog.addPendingCount("open_login_in_last_page");
                }

                // Without a connection the activity stays open and a no-network dialog is shown
                // instead.
                if (NetworkUtils.isNetworkConnected(this)) {
                    // RESULT_OK tells the caller of startActivityForResult that login was chosen.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    DialogHelper.showNoWifiDialog(this);
                }
                break;
            case R.id.registerBtn:
                // Same first/last-page counting as for login, under register-specific keys.
                if(mViewPagerManager.getCurrentShowItemPos() == FIRST_PAGE) {
                    NetdiskStatisticsLog.addPendingCount("open_reg_in_first_page");
                }

                if(mViewPagerManager.getCurrentShowItemPos() == lastGuidePage) {
                    NetdiskStatisticsLog.addPendingCount("open_reg_in_last_page");
                }

                // 滑到登录注册页，暂时禁止触摸，延迟后再处理
                if (loginRegisterPagePos != mViewPagerManager.getCurrentShowItemPos()) {
                    // Skipped when already on the login/register position, so repeated clicks
                    // there do not re-scroll or post another delayed task.
                    NetdiskStatisticsLog.logMobileEvent("mtj_l_11");
                    mViewPagerManager.scroll2Positon(loginRegisterPagePos);
                    // Touch stays disabled until something re-enables it, for example
                    // LoginRegisterViewSwich(false) on the login/register position.
                    mViewPagerManager.setTouchable(false);
                    mHandler.postDelayed(new RegisterScrollDelayTask(this), DELAY_TIME);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示登陆登录按纽
     */
    private void showBottomBtns() {
        mLoginBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏登陆登录按纽
     */
    private void hideBottomBtns() {
        mLoginBtn.setVisibility(View.GONE);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.baidu.netdisk.ui.manager.ViewPagerManager.OnPagerSelectedListenner#onPageSelected()
     */
    @Override
    public void onPageSelected(int position) {
        // Guide positions show the login button. Positions 0 to 3 announce their matching
        // accessibility string, and any other position announces an empty string.
        if (loginRegisterPagePos != position) {
            showBottomBtns();
            String info = "";
            switch (position) {
                case 0:
                    info = getString(R.string.accessibility_user_guid_1);
                    break;
                case 1:
                    info = getString(R.string.accessibility_user_guid_2);
                    break;
                case 2:
                    info = getString(R.string.accessibility_user_guid_3);
                    break;
                case 3:
                    info = getString(R.string.accessibility_user_guid_4);
                    break;
                default:
                    break;
            }
            DialogHelper.announceAccessibilityText(this, mLoginBtn, info);
        } else {
            // The toast is attempted before the button is hidden, but it only appears for
            // non-normal styles on first arrival.
            showToast();
            hideBottomBtns();
        }

        NetdiskLog.debug(TAG, "is login :" + (mViewPagerManager.getCurrentShowItemPos() == loginRegisterPagePos));
        // Checks the manager's current position rather than the position argument before logging
        // the arrival event.
        if(mViewPagerManager.getCurrentShowItemPos() == loginRegisterPagePos) {
            NetdiskStatisticsLog.logMobileEvent("mtj_l_1");
        }
    }

    private void showToast() {
        // Only non-normal launches reach this branch, and they rely on the intent carrying a data
        // URI, which startActivityForResultFromWap sets.
        if (style != NORMAL_STYLE && isFirstShow) {
            Intent intent = this.getIntent();
            Uri uri = intent.getData();
            String action = uri.getQueryParameter("action");
            // An action query parameter of "save" selects the save message. Any other value,
            // including a missing one, selects the play message.
            if ("save".equals(action)) {
                ToastUtils.showToastById(R.string.login_save_video_for_you);
            } else {
                ToastUtils.showToastById(R.string.login_play_video_for_you);
            }
            isFirstShow = false;
        }

    }

    /*
     * (non-Javadoc)
     * @see com.baidu.netdisk.ui.manager.ViewPagerManager.
     * OnPagerSelectedListenner#onPageScrollStateChanged()
     */
    @Override
    public void onPageScrollStateChanged(int position) {
        NetdiskLog.debug(TAG, "onPageScrollStateChanged :: positon = " + position);
    }

    /*
     * (non-Javadoc)
     * @see com.baidu.netdisk.ui.manager.ViewPagerManager.
     * OnPagerSelectedListenner#onPageScrolled(int, float, int)
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /*
     * (non-Javadoc)
     * @see
     * com.baidu.netdisk.ui.widget.LoginRegisterPagerView.OnLoginRegisterViewSwitchOverListenner
     * #LoginRegisterViewSwich(boolean)
     */
    @Override
    public void LoginRegisterViewSwich(boolean toLogin) {
        // Switching to login re-enables scrolling. Switching away while on the login/register
        // position locks scrolling and restores the touch that the register click disabled.
        if (toLogin) {
            mViewPagerManager.setScrollable(true);
        } else {
            if (mViewPagerManager.getCurrentShowItemPos() == loginRegisterPagePos) {
                mViewPagerManager.setScrollable(false);
                mViewPagerManager.setTouchable(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetdiskLog.debug(TAG, "onDestroy");
    }

    /**
     * Normal launch: no data URI, so showToast never reads one.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, LoginRegisterActivity.class);
        intent.putExtra(STYLE, NORMAL_STYLE);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The URI is stored as the intent data, and showToast later reads its action parameter.
     */
    public static void startActivityForResultFromWap(Activity activity,
            int requestCode, Uri uri) {
        Intent intent = new Intent(activity, LoginRegisterActivity.class);
        intent.putExtra(STYLE, WAP_OPEN_STYLE);
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
    }
}
