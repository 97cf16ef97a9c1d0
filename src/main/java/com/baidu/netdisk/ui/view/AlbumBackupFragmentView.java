/*
 * Shows the state of automatic album backup on one screen, and lets the user retry the backup or
 * open the backed-up folder. State arrives by three paths: initFramentView rebuilds the screen
 * from the manager's current type and result on each resume, onBackupCallback receives BackupInfo
 * events from AlbumBackupRestoreManager, and refresh receives updates for single TransferTask
 * objects. Each path ends in one of the handl* methods. These methods set visibility and text on
 * the same shared group of views, so the last call decides what shows. Several branches show the
 * last finish time, which is stored as a long under album_process_end_time in ConfigStore2, where
 * 0 means none is stored.
 */
package com.baidu.netdisk.ui.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.backup.BackupInfo;
import com.baidu.netdisk.backup.IBackupCallback;
import com.baidu.netdisk.backup.albumbackup.AlbumBackupRestoreManager;
import com.baidu.netdisk.pickfile.FileBrowser;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.ui.MyNetdiskActivity;
import com.baidu.netdisk.ui.widget.BaseFragment;
import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.BatteryPowerListener;
import com.baidu.netdisk.util.ConfigSettings;
import com.baidu.netdisk.util.FileTypeMapper;
import com.baidu.netdisk.util.HandlerBroadcaster;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk.util.imageloader.ImageLoaderManager;
import com.baidu.netdisk.util.imageloader.ThumbnailSizeType;
import com.baidu.netdisk_ss.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class AlbumBackupFragmentView extends BaseFragment implements View.OnClickListener, IBackupCallback, IAlbumBackupView, ImageLoadingListener {
    private static final String TAG = "AlbumBackupFragmentView";

    private ProgressBar mBackupProgress;
    /**
     * Value handed to setProgress to draw a full bar when a task reaches status 110 while backup
     * is still running.
     */
    private final int PROGRESS_MAX = 100;
    private TextView mPrompExplain, mPrompException;
    private ImageView mAlbumBackupSendIcon;
    private ImageView mAlbumBackupRetry;
    private RelativeLayout mprogressLayout;

    private Button mAlbumBackCheck;

    /**
     * Handler built around this fragment. It is registered with HandlerBroadcaster in onCreateView
     * and removed in both onDestroyView and onDestroy.
     */
    private AlbumBackupHandler mProgressHandler;

    public AlbumBackupFragmentView() {
    }

    /**
     * Binds the view fields from the freshly inflated layout, so it must run after inflation. Only
     * the check button and the retry icon get click listeners, and both lead to onClick.
     */
    private void initView() {
        mPrompExplain = (TextView) findViewById(R.id.album_backup_promp_explain);
        mPrompException = (TextView) findViewById(R.id.album_backup_promp_exception);
        mAlbumBackupRetry = (ImageView) findViewById(R.id.album_backup_send_retry);
        mprogressLayout = (RelativeLayout) findViewById(R.id.album_backup_progress_layout);
        mBackupProgress = (ProgressBar) findViewById(R.id.album_backup_progressbar);
        mAlbumBackupSendIcon = (ImageView) findViewById(R.id.album_backup_send_icon);

        mAlbumBackCheck = (Button) findViewById(R.id.album_backup_check);
        mAlbumBackCheck.setOnClickListener(this);
        mAlbumBackupRetry.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, and initView reads its children straight after, so this line
        // must come first.
        mLayoutView = inflater.inflate(R.layout.fragment_album_backup_show, null, false);
        initView();

        mProgressHandler = new AlbumBackupHandler(this);
        // Registers for onBackupCallback events. The matching removeCallback happens in onDestroy,
        // not in onDestroyView.
        AlbumBackupRestoreManager.getInstance().addCallback(this);

        HandlerBroadcaster.addHandler(mProgressHandler);
        return mLayoutView;
    }

    @Override
    public void onDestroyView() {
        HandlerBroadcaster.removeHandler(mProgressHandler);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Rebuilds the whole screen from the manager's current state on each resume, so the screen
        // does not depend on events that arrived earlier. The views already exist here because
        // onCreateView runs before onResume.
        initFramentView();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        HandlerBroadcaster.removeHandler(mProgressHandler);
        // Stops onBackupCallback delivery to this fragment.
        AlbumBackupRestoreManager.getInstance().removeCallback(this);
        super.onDestroy();
    }

    /**
     * 继续备份
     */
    public void reStartAlbumBackup() {
        // Counts the continue action in statistics and then asks the manager to start backup. The
        // retry icon reaches this method through onClick.
        NetdiskStatisticsLog.addCount("album_continue");
        AlbumBackupRestoreManager.getInstance().startBackup();
    }

    private void setAlbumBackupState(int state) {
    }

    /**
     * 无网络模式
     */
    public boolean dealNetwork() {
        // Shows the wait-for-Wi-Fi state and returns true when TransferTask.sSuppressNotify is set
        // or Wi-Fi is not connected. onBackupCallback takes true to mean the event is already
        // handled and shows nothing else.
        if (TransferTask.sSuppressNotify || !NetworkUtils.isWifiConnected(NetDiskApplication.getInstance())) {
            handlNoNetwork();
            return true;
        }
        return false;
    }

    /**
     * 文件状态变化时，调用刷新数据
     */
    public void refresh(TransferTask transferTask) {
        // Handles only task types 2 and 3, and only while the manager reports isVideoRunning. A
        // null task and every other case return without touching the view.
        if (transferTask == null
                || (transferTask.taskType != 2
                        && transferTask.taskType != 3)
                || !AlbumBackupRestoreManager.getInstance().isVideoRunning()) {
            return;
        }

        int status = transferTask.getCurrentState().getState();
        // Status 104 updates the thumbnail, moves the bar to the task's progress and then lays any
        // sub-state message over it. Status 106 takes the failure path. Status 110 fills the bar.
        // Any other status leaves the view unchanged.
        if (status == 104) {
            handlePendding(transferTask);
            handlRunning(transferTask.getProgress());
            dealExtraError(transferTask);

        } else if (status == 106) {
            NetdiskLog.info(TAG, "task failed");
            handleAlbumBackupFailed(transferTask);

        } else if (status == 110) {
            if (AlbumBackupRestoreManager.getInstance().isVideoRunning()) {
                handlRunning(PROGRESS_MAX);
            } else {
                NetdiskLog.debug(TAG, "backup task is complete");
                handlFinish();
            }
        }
    }

    private void handlePendding(TransferTask transferTask) {
        if (transferTask != null) {
            dealWithIcon(transferTask);
        }
    }

    private void handleAlbumBackupFailed(TransferTask transferTask) {
        // The first matching branch wins. A stored end time with no backup running shows that
        // time. A backup status of 0 with none running shows the flow tip. While backup runs, the
        // task's sub-state message shows. Otherwise setRunningEnd handles the rest, which is the
        // case of no stored time and a non-zero status.
        long lastTimeStamp = ConfigStore2.getLong(
                "album_process_end_time", 0L);
        if (lastTimeStamp != 0 && !AlbumBackupRestoreManager.getInstance().isVideoRunning()) {
            // Each %t conversion uses up its own argument, so the timestamp is passed five times
            // to print year-month-day and then hour:minute on the 24-hour clock.
            String timeText = String.format("%tY-%tm-%td %tH:%tM", lastTimeStamp, lastTimeStamp, lastTimeStamp, lastTimeStamp, lastTimeStamp);
            handlAlbumBackupExplain(timeText);
        } else if (AlbumBackupRestoreManager.getInstance().getBackupStatus() == 0
                && !AlbumBackupRestoreManager.getInstance().isVideoRunning()) {
            handlAlbumBackupExplain(getString(R.string.album_backup_dialog_flow_tips));
        } else if (AlbumBackupRestoreManager.getInstance().isVideoRunning()) {
            dealExtraError(transferTask);
        } else if (!AlbumBackupRestoreManager.getInstance().isVideoRunning()) {
            setRunningEnd();
        }
    }

    private void dealExtraError(TransferTask transferTask) {
        NetdiskLog.info(TAG, "dealExtraError");
        if (transferTask != null) {
            // subState 1 shows the source-file-not-found text, and subState 2 shows the drive-full
            // state with retry. Any other value leaves the view as the caller set it.
            if (transferTask.subState == 1) {
                handlAlbumBackupExplain(getString(R.string.source_file_not_found));
            } else if (transferTask.subState == 2) {
                handlAlbumBackupLackOfReamoteSpace();
            }
        }
    }

    private void dealWithIcon(TransferTask taskItem) {
        // Video files get a fixed icon. For any other file, the thumbnail at the local path is
        // loaded into the send icon with a transparent placeholder. This fragment acts as the
        // loading listener, and its four callbacks do nothing.
        if (FileTypeMapper.matchesFilterType(
                taskItem.getLocalFilePath(), FileBrowser.FilterType.EVideo)) {
            NetdiskLog.verbose(TAG, "ISVIDEO TYPE");
            mAlbumBackupSendIcon
                    .setImageResource(R.drawable.video_backup_icon);
        } else {
            ImageLoaderManager.getInstance().displayThumbnail(
                    taskItem.getLocalFilePath(), true,
                    ThumbnailSizeType.LIST_THUMBNAIL_SIZE, mAlbumBackupSendIcon,
                    R.color.transparent, this);
        }
    }


    @Override
    public void onBackupCallback(BackupInfo info) {

        if (!dealNetwork()) {
            NetdiskLog.verbose(TAG, "statuscode:" + info.getType());
            // Type 5 passes the BackupInfo state to handleAlbumBackupEnd. Type 6 passes the
            // error-code field as the number of files still to send. Type 1007 shows the finished
            // state. Unlisted types are ignored.
            switch (info.getType()) {
                case 3:
                    NetdiskLog.info(TAG, "NO_ALBUMS");
                    setNoAlbums();
                    break;
                case 5:
                    NetdiskLog.info(TAG, "ALBUM_END");
                    if (info != null) {
                        handleAlbumBackupEnd(info.getState());
                    }
                    break;
                case 6:
                    NetdiskLog.info(TAG, "BACKUP_TASK_START");
                    handlStarting(info.getErrorCode());
                    break;
                case 7:
                    NetdiskLog.info(TAG, "QUERY_START");
                    handlAlbumBackupQuery();
                    break;
                case 1007:
                    handlFinish();
                    break;
                default:
                    break;
            }
        }
    }

    private void setRunningEnd() {
        NetdiskLog.debug(TAG, "setRunningEnd");
        if (dealYunPhotoIsUploading()) {
            return;
        }
        long lastTimeStamp = ConfigStore2.getLong("album_process_end_time", 0L);
        // Unlike dealNetwork, this checks only Wi-Fi. With no stored end time and a non-zero
        // backup status, none of these branches changes the view.
        if (!NetworkUtils.isWifiConnected(NetDiskApplication.getInstance())) {
            handlNoNetwork();
        } else if (lastTimeStamp != 0 && !AlbumBackupRestoreManager.getInstance().isVideoRunning()) {
            String timeText = String.format("%tY-%tm-%td %tH:%tM", lastTimeStamp, lastTimeStamp, lastTimeStamp, lastTimeStamp, lastTimeStamp);
            handlAlbumBackupExplain(timeText);
        } else if (AlbumBackupRestoreManager.getInstance().getBackupStatus() == 0) {
            handlAlbumBackupExplain(getString(R.string.album_backup_dialog_flow_tips));
        }
        // 电池电量过低
        if (BatteryPowerListener.isPowerLow()) {
            handlLowPower();
        }
    }

    /**
     * 云相冊正在上傳不可自動備份
     */
    public boolean dealYunPhotoIsUploading() {
        // Returns false here, so setRunningEnd always carries on past its check.
        return false;
    }

    //无相册
    public void setNoAlbums() {
        NetdiskLog.info(TAG, "setNoAlbums");
        long lastTimeStamp = ConfigStore2.getLong(
                "album_process_end_time", 0L);
        // Shows the last end time when one is stored and no backup runs, or the no-album text when
        // none is stored. While backup is running, the view stays as it was.
        if (lastTimeStamp != 0 && !AlbumBackupRestoreManager.getInstance().isVideoRunning()) {
            String timeText = String.format("%tY-%tm-%td %tH:%tM", lastTimeStamp, lastTimeStamp, lastTimeStamp, lastTimeStamp, lastTimeStamp);
            handlAlbumBackupExplain(timeText);
        } else if (!AlbumBackupRestoreManager.getInstance().isVideoRunning() && lastTimeStamp == 0) {
            handlAlbumBackupExplain(getString(R.string.no_album));
        }

    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    private void handlNoNetwork() {
        // The exception line replaces the explanation and the retry icon stays hidden, whereas
        // handlLowPower shows retry.
        mPrompExplain.setVisibility(View.GONE);
        mPrompException.setVisibility(View.VISIBLE);
        mPrompException.setText(R.string.wait_for_wifi);
        mAlbumBackupRetry.setVisibility(View.GONE);
        mprogressLayout.setVisibility(View.GONE);
        mBackupProgress.setVisibility(View.GONE);
    }

    private void handlLowPower() {
        mPrompExplain.setVisibility(View.GONE);
        mPrompException.setVisibility(View.VISIBLE);
        mPrompException.setText(R.string.album_backup_prompt_low_power);
        // Shows the retry icon, which leads back to reStartAlbumBackup through onClick.
        mAlbumBackupRetry.setVisibility(View.VISIBLE);
        mprogressLayout.setVisibility(View.GONE);
        mBackupProgress.setVisibility(View.GONE);
    }

    //正常结束
    private void handlFinish() {
        //判断是否开过一次备份
        long lastTimeStamp = ConfigStore2.getLong("album_process_end_time", 0L);
        // Shows the stored end time when there is one and no backup runs, or otherwise the flow
        // tip when backup status is 0. In every other case the current view stays.
        if (lastTimeStamp != 0 && !AlbumBackupRestoreManager.getInstance().isVideoRunning()) {
            String timeText = String.format("%tY-%tm-%td %tH:%tM", lastTimeStamp, lastTimeStamp, lastTimeStamp, lastTimeStamp, lastTimeStamp);
            NetdiskLog.info(TAG, "initFramentView::handlAlbumBackupExplain(timeText)");
            handlAlbumBackupExplain(String.valueOf(timeText));
        } else if (AlbumBackupRestoreManager.getInstance().getBackupStatus() == 0) {
            NetdiskLog.info(TAG, "initFramentView::handlAlbumBackupExplain(album_backup_dialog_flow_tips)");
            handlAlbumBackupExplain(getString(R.string.album_backup_dialog_flow_tips));
        }
    }

    //页面初始化
    private void initFramentView() {
        // With auto backup on, the state comes from the manager's current type and last result
        // through initAlbumBackup. With it off, the default prompt shows.
        if (ConfigSettings.isAutoBackupEnabled()) {
            NetdiskLog.verbose(TAG, "initFramentView::initAlbumBackup():getBackupStatus():" + AlbumBackupRestoreManager.getInstance().getCurrentBackupType() + ":getLastExtraInfo():" + AlbumBackupRestoreManager.getInstance().getBackupResult());
            initAlbumBackup(AlbumBackupRestoreManager.getInstance().getCurrentBackupType(),
                    AlbumBackupRestoreManager.getInstance().getBackupResult());
        } else {
            NetdiskLog.info(TAG, "initFramentView::handlAlbumBackupDefault()");
            handlAlbumBackupDefault();
        }
    }

    /**
     * 正在备份中
     */
    private void handlStarting(int count) {
        mPrompExplain.setVisibility(View.VISIBLE);
        // The count comes from the BackupInfo error-code field. At 0 or below, the explanation
        // keeps its earlier text. A count of 12 fills the placeholder in
        // album_backup_prompt_unsend_account with 12.
        if (count > 0) {
            mPrompExplain.setText(String.format(
                    getString(R.string.album_backup_prompt_unsend_account),
                    count));
        }
        mPrompException.setVisibility(View.GONE);
        mAlbumBackupRetry.setVisibility(View.GONE);
        mprogressLayout.setVisibility(View.VISIBLE);
        mBackupProgress.setVisibility(View.VISIBLE);
        // The bar restarts at 0 whenever a backup task starts, and refresh then moves it up.
        mBackupProgress.setProgress(0);
        mAlbumBackupSendIcon.setVisibility(View.VISIBLE);
    }

    private void handlRunning(int status) {
        mPrompExplain.setVisibility(View.VISIBLE);
        mPrompException.setVisibility(View.GONE);
        mAlbumBackupRetry.setVisibility(View.GONE);
        mprogressLayout.setVisibility(View.VISIBLE);
        mBackupProgress.setVisibility(View.VISIBLE);
        // The argument is a progress value, not a state code: 0 comes from initAlbumBackup and
        // PROGRESS_MAX or task progress comes from refresh.
        mBackupProgress.setProgress(status);
        mAlbumBackupSendIcon.setVisibility(View.VISIBLE);
    }

    // 默认显示
    private void handlAlbumBackupDefault() {
        // Unlike most states, this leaves the visibility of mBackupProgress as it was.
        mPrompExplain.setVisibility(View.VISIBLE);
        mPrompExplain.setText(R.string.album_backup_prompt_automatic);
        mPrompException.setVisibility(View.GONE);
        mAlbumBackupRetry.setVisibility(View.GONE);
        mprogressLayout.setVisibility(View.GONE);
        mAlbumBackupSendIcon.setVisibility(View.VISIBLE);
    }

    //网盘空间不足
    private void handlAlbumBackupLackOfReamoteSpace() {
        // Shows the drive-full text together with the retry icon, and leaves the visibility of
        // mBackupProgress as it was.
        mPrompExplain.setVisibility(View.VISIBLE);
        mPrompExplain.setText(R.string.album_backup_prompt_drive_full);
        mPrompException.setVisibility(View.GONE);
        mAlbumBackupRetry.setVisibility(View.VISIBLE);
        mprogressLayout.setVisibility(View.GONE);
        mAlbumBackupSendIcon.setVisibility(View.VISIBLE);

    }

    //相册备份提示
    private void handlAlbumBackupExplain(String timeText) {
        // Used by every text-only message, so the argument can be any text and not just a time.
        // Progress, exception and retry views are all hidden.
        mPrompExplain.setVisibility(View.VISIBLE);
        mPrompExplain.setText(timeText);
        mPrompException.setVisibility(View.GONE);
        mAlbumBackupRetry.setVisibility(View.GONE);
        mprogressLayout.setVisibility(View.GONE);
        mBackupProgress.setVisibility(View.GONE);
        mAlbumBackupSendIcon.setVisibility(View.VISIBLE);
    }

    private void handlAlbumBackupQuery() {
        mPrompExplain.setVisibility(View.VISIBLE);
        mPrompExplain.setText(R.string.album_is_query);
        mPrompException.setVisibility(View.GONE);
        mAlbumBackupRetry.setVisibility(View.GONE);
        mprogressLayout.setVisibility(View.GONE);
        mBackupProgress.setVisibility(View.GONE);
        mAlbumBackupSendIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The auto-sync ids rerun initFramentView so the screen follows the switch. Retry restarts
        // backup, and the check button opens the backed-up folder.
        switch (v.getId()) {
            case R.id.album_auto_sync_layout:
            case R.id.album_sync_checkbox:
                NetdiskLog.info(TAG, "点击相册备份开关");
                initFramentView();
                break;
            case R.id.album_backup_send_retry:
                reStartAlbumBackup();
                NetdiskLog.info(TAG, "重试备份");
                break;
            case R.id.album_backup_check:
                NetdiskLog.info(TAG, "查看已备份视频或照片");
                checkBackup();
                break;
            default:
                break;
        }
    }

    private void checkBackup() {
        // The backup folder is the device model header under the root. If the provider does not
        // find it, a toast says nothing is backed up and no activity opens.
        FileSystemProviderHelper helper = new FileSystemProviderHelper(AccountUtils.getInstance().getBduss());
        if (!helper.existsAt(getContext(), "/" + AppConfig.deviceModelHeader)) {
            ToastUtils.showLongToast(getContext(), R.string.album_backup_nothing);
            return;
        }
        Intent intent = new Intent(getContext(), MyNetdiskActivity.class);
        // Sends the folder name without its leading slash as backup_com_dir, under the action
        // from_album_backup.
        intent.setAction("from_album_backup");

        Bundle bundle = new Bundle();
        bundle.putString("backup_com_dir", AppConfig.deviceModelHeader);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void handleAlbumBackupEnd(int errorcode) {
        // Codes 1001, 1004 and 1008 all show the wait-for-Wi-Fi state. Code 1007 leaves the view
        // unchanged. Any code not listed falls through to handlFinish.
        switch (errorcode) {
            case 1001:
            case 1004:
            case 1008:
                handlNoNetwork();
                break;
            case 1002:
                handlAlbumBackupExplain(getString(R.string.album_backup_no_sd_card));
                break;
            case 1003:
                handlAlbumBackupExplain(getString(R.string.album_backup_baidu_album_running));
                break;
            case 1007:
                break;
            case 1009:
                handlAlbumBackupLackOfReamoteSpace();
                break;
            case 1010:
                handlLowPower();
                break;
            default:
                handlFinish();
        }
    }

    private void initAlbumBackup(int type, int errorcode) {
        // Types 2 and 6 both draw the running state at 0 progress until refresh moves it. Type 4
        // passes null to handlePendding, which ignores null, so the view stays. Type 5 maps the
        // error code. Unknown types show the flow tip.
        switch (type) {
            case 2:
                handlRunning(0);
                break;
            case 3: // 没有相册
                handlAlbumBackupExplain(getString(R.string.no_album));
                break;
            case 4: // 等待状态
                handlePendding(null);
                break;
            case 5: // 备份出错
                handleAlbumBackupEnd(errorcode);
                break;
            case 6: // 备份状态
                handlRunning(0);
                break;
            case 7: // 查询状态
                handlAlbumBackupQuery();
                break;
            default:
                handlAlbumBackupExplain(getString(R.string.album_backup_dialog_flow_tips));
        }
    }
}
