/*
 * Shows the details of one app, chosen by an int id passed in the launch intent. Each onResume
 * reads the id, starts CursorLoader 0 on a per-account provider URI and asks
 * FileSystemServiceHelper to fetch the same detail, then sets up the title bar. onLoadFinished
 * moves to the first row, and refreshView fills the views by column position. refreshView also
 * records whether the package is installed, its package name and its download URL. opStrengthenApp
 * acts on that state: it offers a remove dialog for an installed app, and otherwise opens the
 * download URL in the browser.
 */
package com.baidu.netdisk.module.toolbox;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk.provider.ProviderUris;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.ui.manager.DialogBuilder;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper.OnFilePickActivityTitleListener;
import com.baidu.netdisk.util.AppLauncher;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 加强app详情界面
 */
public class StrengthenAppDetails extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, OnFilePickActivityTitleListener{
    private static final String TAG = "StrengthenAppDetails";
    /**
     * Intent key that startAppDetails writes and getAppid reads.
     */
    public static final String EXTRA_STRENGTHEN_APP_ID  = "com.baidu.netdisk.EXTRA_STRENGTHEN_APP_ID";

    /**
     * -1 means no id was passed; getAppid then calls finish().
     */
    private int mAppId                                  = -1; //应用的id
    private ImageView mStrengthenAppPic;
    private ImageView mStrengthenAppIcon;
    private ImageView mStrengthenAppTagOfRecommend;
    private TextView mStrengthenAppTitle;
    private TextView mStrengthenAppSize;
    private TextView mStrengthenAppInstalled;
    private TextView mStrengthenAppContent;
    private Button   mStrengthenOPButton;
    private CommonTitleBarHelper mTitleManager;
    /**
     * Set by refreshView from the installed check; it picks the button label and the branch taken
     * in opStrengthenApp.
     */
    private boolean  mIsInstalled                       = false;
    private String   mDownloadUrl;
    /**
     * Last cursor delivered by the loader, kept so it can be closed when a newer one arrives or
     * the loader resets.
     */
    private Cursor   mCursor;
    String mPackageName;
    
    /**
     * The Handler is built during field initialisation, so results post to the looper of the
     * thread that creates the activity. The override only calls super, so what is shown comes from
     * the loader alone.
     */
    private ResultReceiver mGetAppDetailResultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
        }
    };
    
    /**
     * Runs on every onResume, so the id is re-read and the fetch is re-requested each time the
     * screen comes back; initLoader reuses loader 0 if it already exists.
     */
    private void getAppid() {
        Intent intent = getIntent();
        mAppId        = intent.getIntExtra(EXTRA_STRENGTHEN_APP_ID, -1);
        if(mAppId == -1) {
            finish();
        }
        initData();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, hence before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // getAppid runs first because onCreateLoader builds its URI from mAppId.
        getAppid();
        initTitle();
    }

    /**
     * The helper is created once and kept across resumes; registering this activity routes the
     * back button to onBackClick.
     */
    private void initTitle() {
        if (mTitleManager == null) {
            mTitleManager = new CommonTitleBarHelper(this);
        }
        mTitleManager.setOnFilePickActivityTitleListener(this);
        mTitleManager.change2UnspinnerMode();
    }


	@Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_strengthen_details;
    }

    @Override
    protected void initView(Context context) {
        mStrengthenAppPic                     = (ImageView) findViewById(R.id.strengthen_app_details_pic);
        mStrengthenAppIcon                    = (ImageView) findViewById(R.id.strengthen_app_details_icon);
        mStrengthenAppTagOfRecommend          = (ImageView) findViewById(R.id.strengthen_app_details_tag_isrecommend);
        mStrengthenAppTitle                   = (TextView) findViewById(R.id.strengthen_app_details_title);
        mStrengthenAppSize                    = (TextView) findViewById(R.id.strengthen_app_details_size);
        mStrengthenAppInstalled               = (TextView) findViewById(R.id.strengthen_app_details_installed);
        mStrengthenAppContent                 = (TextView) findViewById(R.id.strengthen_app_details_content);
        mStrengthenOPButton                   = (Button) findViewById(R.id.strengthen_app_details_op);
    }

    @Override
    protected void initListener(Context context) {
        
    }

    @Override
    protected void initParam(Context context) {
        
    }

    private void initData() {
        // onCreateLoader reads mAppId, so the id must already be set when this runs.
        getSupportLoaderManager().initLoader(0, null, this);
        FileSystemServiceHelper.getStrengthenAppDetail(getApplicationContext(), mGetAppDetailResultReceiver, mAppId);
    }
    
	/**
	 * Reads columns by index in StrengthenAppQuery.PROJECTION: 11 recommend flag, 10 package name,
	 * 6 icon URL, 7 picture URL, 2 title, 8 size, 4 description, 5 download URL. The cursor must
	 * already sit on a row, which onLoadFinished ensures with moveToFirst.
	 */
	private void refreshView(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			// Only 0 hides the recommend tag; any other value shows it.
			if (cursor.getInt(11) == 0) {
				mStrengthenAppTagOfRecommend.setVisibility(View.GONE);
			} else {
				mStrengthenAppTagOfRecommend.setVisibility(View.VISIBLE);
			}
			final String packageName = cursor
					.getString(10);
			mIsInstalled = AppLauncher.isPackageInstalled(packageName);
			// An installed app shows its icon from the device; otherwise the icon is loaded from
			// the URL in column 6.
			if (mIsInstalled) {
				mStrengthenAppInstalled.setVisibility(View.VISIBLE);
				mStrengthenAppIcon.setImageDrawable(AppLauncher
						.getAppIcon(packageName));
			} else {
				mStrengthenAppInstalled.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(
						cursor.getString(6),
						mStrengthenAppIcon);
			}
			// Must follow the mIsInstalled update so the label matches the new state.
			initButton();
			ImageLoader.getInstance().displayImage(
					cursor.getString(7),
					mStrengthenAppPic);
			final String title = cursor
					.getString(2);
			mStrengthenAppTitle.setText(title);
			mTitleManager.setAlbumText(title);
			// The float in column 8 is passed as the argument of the strengthen_info_app_size
			// format string.
			mStrengthenAppSize.setText(getResources().getString(
					R.string.strengthen_info_app_size, cursor.getFloat(8)));
			mStrengthenAppContent.setText(cursor.getString(4));
			// Stored for opStrengthenApp, which returns early while this is null or empty, for
			// example before the first load.
			mPackageName = cursor.getString(10);
			mDownloadUrl = cursor.getString(5);
		}
    }
	
	private void initButton() {
		if (mIsInstalled) {
			mStrengthenOPButton.setText(R.string.remove);
		} else {
			mStrengthenOPButton.setText(R.string.imagepager_bt_download);
		}
	}

	/**
	 * Takes a View so it can serve as a click handler; both branches do nothing until refreshView
	 * has stored a package name.
	 */
	public void opStrengthenApp(View v) {
		if (mIsInstalled) {
			if (mPackageName == null || "".equalsIgnoreCase(mPackageName)) {
				return;
			}
			DialogBuilder dialogBuilder = new DialogBuilder();
			dialogBuilder
					.showDialogFromResources(
							this,
							R.string.strengthen_list_dialog_uninstall_title,
							R.string.strengthen_list_dialog_uninstall_info,
							R.string.remove, R.string.cancel);
			// The listener gets this activity to act on once the user confirms removal.
			dialogBuilder
					.setListener(new RemoveAppDialogListener(this));
		} else {
		    if (mPackageName == null || "".equalsIgnoreCase(mPackageName)) {
		        return;
		    }
		    // When offline, only a toast is shown and nothing is counted.
		    if (NetworkUtils.isNetworkConnected(getContext())) {
		        AppLauncher.openUrlInBrowser(this, mDownloadUrl);
		        // Records one download event under "strengthen_app_download", keyed by package
		        // name.
		        NetdiskStatisticsLogForMutilFields.getInstance().updateCount(
	                    "strengthen_app_download", mPackageName);
		    } else {
		        ToastUtils.showToast(getContext(), R.string.network_exception_message);
		    }
		}
	}



    @Override
    public void onBackClick() {
        finish();
    }
	
	/**
	 * Starts from the application context, which is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
	 * required.
	 */
	public static void startAppDetails(int appId) {
        Intent intent = new Intent(NetDiskApplication.instance,
                StrengthenAppDetails.class);
        intent.putExtra(EXTRA_STRENGTHEN_APP_ID, appId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NetDiskApplication.instance.startActivity(intent);
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The URI combines the account's BDUSS with the app id. It uses the same projection as the
        // list screens, so the column indexes in refreshView line up.
        Uri uri = ProviderUris.getStrengthenAppDetailUri(
                AccountUtils.getInstance().getBduss(), mAppId);
        return new CursorLoader(getApplicationContext(), uri,
                FileSystemContract.StrengthenAppQuery.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or empty result is ignored, and the views keep whatever they showed before.
        if (cursor != null && cursor.getCount() > 0) {
            NetdiskLog.d(TAG, "onLoadFinished :" + cursor.getCount());
            cursor.moveToFirst();
            refreshView(cursor);
            // The previous cursor is closed only after the new one has been shown.
            if (mCursor != null) {
                mCursor.close();
            }
            mCursor = cursor;
        }        
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mCursor != null) {
            mCursor.close();
        }
    }
    
    @Override
    protected void onDestroy() {
        // Loader 0 is destroyed before super.onDestroy so no further callbacks reach this
        // activity.
        getSupportLoaderManager().destroyLoader(0);
        super.onDestroy();
    }

    @Override
    public void onSelectAllBtnClick() {        
    }
    
}
