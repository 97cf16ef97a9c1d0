/*
 * Lists the user's offline download tasks and keeps their progress fresh. onCreate starts the
 * shared progress polling and a file diff. initParam creates the presenter and a loader whose URI
 * is built from the current account's getBduss() value. refreshData swaps each new cursor into the
 * adapter. Polling runs in quick mode only while the activity is resumed. The presenter reports
 * through showSuccess, showError, startProgress and stopProgress, keyed by integer types: 1000 for
 * pull-down refresh, 2 for a delayed status refresh, and 3 and 4 for the canceling and opening
 * dialogs.
 */
package com.baidu.netdisk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.model.resources.OfflineResourceEnum;
import com.baidu.netdisk.provider.resources.OfflineResourceUri;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.ui.manager.DialogBuilder;
import com.baidu.netdisk.ui.presenter.OfflineResourcesPresenter;
import com.baidu.netdisk.ui.presenter.RestTaskProgressQueryPolling;
import com.baidu.netdisk.ui.widget.HotResourceTitleView;
import com.baidu.netdisk.ui.widget.LoadingDialog;
import com.baidu.netdisk.ui.widget.PullDownWidgetListView;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

public class OfflineResourcesActivity extends BaseActivity
    implements IRefreshDataView<Cursor> {

    private static final String TAG = "OfflineResourcesActivity";

    private static final String EXTRA_URI = "com.baidu.netdisk.EXTRA_URI";

    static final String SORT_INDEX;

    // 下载完成的资源排在后面，其余按创建时间倒序
    static {
        // Builds an ORDER BY clause of the form CASE WHEN status equals the DOWNLOAD_COMPLETE
        // value (case-insensitive) THEN 2 ELSE 1 END, create_time DESC. Sorting ascending on the
        // CASE puts completed rows (2) after all others (1), and each group is ordered newest
        // first.
        final StringBuilder sortOrder = new StringBuilder();
        sortOrder.append("CASE ");
        sortOrder.append(" WHEN ")
            .append("status").append("='")
            .append(OfflineResourceEnum.DOWNLOAD_COMPLETE.getValue())
            .append("' COLLATE NOCASE")
            .append(" THEN ").append(2);
        sortOrder.append(" ELSE ").append(1).append(" END,")
            .append("create_time").append(" DESC");
        SORT_INDEX = sortOrder.toString();
    }

    private static final int OFFLINE_RESOURCE_LOADER_ID = 11;

    OfflineResourcesPresenter mPresenter;

    OfflineResourceAdapter mAdapter;

    private OfflineLoaderCallbacks mLoader;

    private HotResourceTitleView mTitle;

    private PullDownWidgetListView mListView;

    private View mBottomView;

    private Button mClearBtn;

    private Dialog mCancelingDialog;

    private Dialog mOpeningDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 启动轮询
        RestTaskProgressQueryPolling.getInstance().startPolling();
        FileSystemServiceHelper.startDiff(getApplicationContext(), null);
       final Intent intent = getIntent();
        // Counts the open only when the intent carries this flag as true. A missing extra defaults
        // to false.
        if (intent != null &&
            intent.getBooleanExtra("com.baidu.netdisk.NAVIGATE_2_OFFLINE_ACTIVITY", false)) {
            // 统计资源通知的点击情况
            NetdiskStatisticsLogForMutilFields.getInstance().updateCount(
                "Resource_Notice_Click");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 开启离线任务快速轮询
        RestTaskProgressQueryPolling.getInstance().setQuickPolling(true);
        HotResourceTitleView.disableHideFavConfig();
        // 离线任务列表未成功获取时重新请求
        if (!ConfigStore2.getBoolean("list_rest_task_success",
            false)) {
            mPresenter.listRestTasks();
        }
    }

    @Override
    public void onPause() {
        NetdiskLog.info(TAG, "onpause");
        super.onPause();
        // 关闭离线任务快速轮询
        RestTaskProgressQueryPolling.getInstance().setQuickPolling(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_offline_resource;
    }

    @Override
    protected void initView(Context context) {
        mTitle = (HotResourceTitleView) findViewById(R.id.title_root);
        mTitle.setTitleText(R.string.resource_launcher_navigate_button);
        mTitle.showFavoriteBtn();
        mTitle.setRightButtonText(R.string.history_resource);
        mTitle.hideFavBtnTag();
        mListView = (PullDownWidgetListView) findViewById(R.id.resource_list);
        mListView.setKeyOfRefreshCompleteTime(
            "pull_to_refresh_time_offline_resource");
        mAdapter = new OfflineResourceAdapter(this, getApplicationContext());
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(findViewById(R.id.empty_view));
        mBottomView = findViewById(R.id.bottom_box);
        mClearBtn = (Button) findViewById(R.id.clear_btn);
    }

    @Override
    protected void initParam(Context context) {
        mLoader = new OfflineLoaderCallbacks(this);
        // The presenter gets the same support loader manager that hosts the list loader.
        mPresenter = new OfflineResourcesPresenter(this, getSupportLoaderManager());
        final Bundle arg = new Bundle();
        arg.putParcelable(EXTRA_URI,
            OfflineResourceUri.getUri(AccountUtils.getInstance().getBduss()));
        // Loader id 11 must match the id destroyed in onDestroy.
        getSupportLoaderManager().initLoader(OFFLINE_RESOURCE_LOADER_ID, arg, mLoader);
        mPresenter.queryRestTaskProgress();
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {
        mTitle.setFavoriteBtnClick(new HistoryNavClickListener(this));
        mTitle.setBackBtnClick(new BackClickListener(this));
        mClearBtn.setOnClickListener(new ClearRecordClickListener(this));
        mListView.setOnItemClickListener(new OfflineItemClickListener(this));
        mListView.setOnRefreshListener(new PullDownRefreshListener(this));
    }

    @Override
    public void navigate(Class<?> activityCls) {
        final Intent intent = new Intent(this, activityCls);
        // With CLEAR_TOP, an existing instance of the target activity in this task is brought
        // forward and the activities above it are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void refreshData(Cursor data) {
        mAdapter.swapCursor(data);
        // The bottom bar with the clear button appears only when at least one row exists. A null
        // cursor counts as empty.
        if (data == null || data.getCount() == 0) {
            mBottomView.setVisibility(View.GONE);
        } else {
            mBottomView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the loader that initParam registered under the same id, then releases the
        // presenter.
        getSupportLoaderManager().destroyLoader(OFFLINE_RESOURCE_LOADER_ID);
        mPresenter.release();
    }

    @Override
    public void showSuccess(String msg) {
        ToastUtils.showToastOnUiThread(getApplicationContext(), msg);
    }

    @Override
    public void showSuccess(int type) {
        super.showSuccess(type);
        // Type 1000 is the pull-down refresh result. It ends the list's refresh with true.
        if (type == 1000) {
            mListView.onRefreshComplete(true);
        }
    }

    @Override
    public void showError(String msg) {
        ToastUtils.showToastOnUiThread(getApplicationContext(), msg);
    }

    @Override
    public void showError(int type) {
        // Callbacks can arrive after the activity has started finishing, so dialogs and list
        // updates are skipped then.
        if (isDestroying()) {
            return;
        }
        // -1000 shows a dialog saying the resource cannot be opened, with an I-know button. 1000
        // ends the pull-down refresh with false.
        if (-1000 == type) {
            DialogBuilder dialogBuilder = new DialogBuilder();
            dialogBuilder.showSimpleDialogFromResources(this, R.string.can_not_open,
                R.string.get_resource_info_failed, R.string.button_iknow);
        } else if (type == 1000) {
            mListView.onRefreshComplete(false);
        }
    }

    @Override
    public void startProgress(int type) {
        if (isDestroying()) {
            return;
        }
        if (2 == type) {
            // Type 2 runs RefreshStatusRunnable half a second later. The new Handler binds to the
            // calling thread's looper, so this must be called on a looper thread such as the main
            // one.
            new Handler().postDelayed(new RefreshStatusRunnable(this), 500L);
        } else if (3 == type) {
            // The canceling dialog is built once and reused for later type-3 requests.
            if (mCancelingDialog == null) {
                mCancelingDialog = LoadingDialog.
                    build(this, getContext().getResources().getString(
                        R.string.resource_complete_delete));
            }
            mCancelingDialog.show();
        } else if (4 == type) {
            if (mOpeningDialog == null) {
                mOpeningDialog = LoadingDialog.build(this,
                    getContext().getResources().getString(R.string.file_opening));
            }

            // If the opening dialog is already visible, a repeated type-4 request dismisses it and
            // shows it again.
            if (mOpeningDialog.isShowing()) {
                mOpeningDialog.dismiss();
            }

            mOpeningDialog.show();
        }
    }

    @Override
    public void stopProgress(int type) {
        if (isDestroying()) {
            return;
        }
        // Types 3 and 4 close the dialogs opened by startProgress. Other types, including 2, have
        // nothing to stop.
        if (3 == type) {
            if (mCancelingDialog != null && mCancelingDialog.isShowing()) {
                mCancelingDialog.dismiss();
            }
        } else if (4 == type) {
            if (mOpeningDialog != null && mOpeningDialog.isShowing()) {
                mOpeningDialog.dismiss();
            }
        }
    }
}
