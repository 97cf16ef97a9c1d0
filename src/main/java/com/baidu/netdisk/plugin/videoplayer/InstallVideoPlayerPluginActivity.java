/*
 * Shows a screen offering to install the video player plugin, started by the static launchers with
 * an optional video Uri as intent data. initParam reads that Uri, whether the install dialog
 * should show (default true) and whether the caller was the transfer list (default false). The
 * install button hands these values to VideoPlayerPluginManager and closes the screen. The close
 * button closes it too and, when a Uri was given, still opens that file through OpenFileHelper.
 */
package com.baidu.netdisk.plugin.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk_ss.R;

//打开视频文件时发现本地没有视频播放插件，会被引导到此处
public class InstallVideoPlayerPluginActivity extends BaseActivity {
    private Uri mFileToOpen=null; //打开视频插件的实际目的就是打开这个视频文件
    private boolean mIsShowDialog;
    private boolean mIsFromTransferlistActivity;  // 是否从 “下载/上传列表界面”跳转过来
    private static final String KEY_IS_SHOW_INSTALL_DIALOG = "com.baidu.netdisk.IS_SHOW_INSTALL_DIALOG";
    public static final String KEY_HAS_SHOWN = "com.baidu.netdisk.HAS_SHOWN";

    private static final String TAG = "InstallVideoPlayerPluginActivity";
    
    @Override
    protected int getLayoutId() {
        // The layout id is 0 because initView sets the content view itself.
        return 0;
    }

    @Override
    protected void initView(Context context) {
        setContentView(R.layout.install_video_player_plugin_activity);
    }

    @Override
    protected void initParam(Context context) {
        Intent intent = getIntent();
        mFileToOpen = intent.getData();
        // Launchers that omit this extra get true, so the install dialog shows by default.
        mIsShowDialog = intent.getBooleanExtra(KEY_IS_SHOW_INSTALL_DIALOG, true);
        // This literal key must match the one the four-argument launcher writes. The other
        // launchers leave it unset, so it reads false.
        mIsFromTransferlistActivity = intent.getBooleanExtra(
                "video_player_from_transfer_list", false);
        
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {

    }
    
    public void close(View view) {
        finish();
        // With no Uri, as from showInstallActivity, nothing is opened. Otherwise the row is looked
        // up under the current account's BDUSS, and the cursor is closed whether or not it had a
        // row.
        if (mFileToOpen!=null) {
            FileSystemProviderHelper fileSystemProviderHelper = new FileSystemProviderHelper(AccountUtils.getInstance().getBduss());
            Cursor cuCursor = fileSystemProviderHelper.getFileCursor(getApplicationContext(), mFileToOpen);
            if (cuCursor!=null) {
                if (cuCursor.moveToFirst()) {
                    // Only the first row of the cursor is used to open the file.
                    OpenFileHelper.getInstance().openFromCursor(cuCursor, getApplicationContext());
                }
                cuCursor.close();
            }
        }
    }

    public void install(View view) {
        // Callers from the transfer list get the overload with an extra trailing true. Both
        // branches pass false as the second argument, plus the dialog flag and the Uri read in
        // initParam.
        if( mIsFromTransferlistActivity ){
            VideoPlayerPluginManager.getInstance().installPlugin(getApplicationContext(), false, mIsShowDialog, mFileToOpen, true);
        } else{
            VideoPlayerPluginManager.getInstance().installPlugin(getApplicationContext(), false, mIsShowDialog, mFileToOpen);
        }
        // With no file to open, a toast acknowledges the install request instead.
        if (mFileToOpen == null) {
            ToastUtils.showToast(getApplicationContext(), R.string.open_video_file_button_install_toast);
        }
        finish();
    }
    
    //请求安装插件(使用intent携带待播放的视频Uri)
    public static void showVideoPlayerPluginInstallActivity(Context context, Uri videoFile, boolean showInstallDialog) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, for example
        // an application context.
        context.startActivity( new Intent(context, InstallVideoPlayerPluginActivity.class)
                                                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                                .setData(videoFile)
                                                                .putExtra(KEY_IS_SHOW_INSTALL_DIALOG, showInstallDialog) );
    }
    
    public static void showVideoPlayerPluginInstallActivity(Context context, Uri videoFile) {
        showVideoPlayerPluginInstallActivity(context, videoFile, true);
    }
    
    /**
     * Same as the three-argument launcher, plus the transfer-list extra that initParam reads back.
     */
    public static void showVideoPlayerPluginInstallActivity(Context context, Uri videoFile, boolean showInstallDialog, boolean isVideoFromTransferListActivity) {
        context.startActivity( new Intent(context, InstallVideoPlayerPluginActivity.class)
                                                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                                .setData(videoFile)
                                                                .putExtra(KEY_IS_SHOW_INSTALL_DIALOG, showInstallDialog)
                                                                .putExtra("video_player_from_transfer_list", 
                                                                                                   isVideoFromTransferListActivity) );
    }
    
    //请求安装插件(不携带待播放的视频Uri)
    public static void showInstallActivity(Context context) {
        // A null Uri means close opens nothing and install shows the toast.
        showVideoPlayerPluginInstallActivity(context, null);
    }
    public static void showInstallActivityWithoutInstallDialog(Context context) {
        //不弹出安装对话框
        showVideoPlayerPluginInstallActivity(context, null, false);
    }
}
