/*
 * Shows a loading dialog with a spinning image and progress and size texts while an image preview
 * is being prepared. onCreate reads the file details from the intent extras, shows the dialog and
 * starts the animation. It then runs an ImagePreviewCompareTask on a new thread. downFileTemp
 * prepares a cache path through SettingUtils and starts an ImagePreviewDownloadThread. The
 * activity has no layout of its own (getLayoutId returns 0), and its TaskListener callbacks only
 * log. The message handler, the compare task, the cache cleaner and the download thread are all
 * constructed with this activity.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.network.NetworkResponse;
import com.baidu.netdisk.network.NetworkTask;
import com.baidu.netdisk.network.TaskListener;
import com.baidu.netdisk.network.TransferProgress;
import com.baidu.netdisk.task.DownloadTask;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.SettingUtils;
import com.baidu.netdisk_ss.R;

import java.io.File;

public class ImagePreviewActivityOriginalDialog extends BaseActivity implements TaskListener
{
    private final static String TAG = "ImagePreviewActivityOriginalDialog";

    DownloadTask mTask = null;

    String filename = "";
    String remotepath = "";
    /**
     * Default of "/" only lasts until onCreate overwrites it from the "filepath" extra.
     */
    String filepath = "/";
    long filesize = 0;
    String fullMd5 = "";

    ImagePreviewProgressDialog mOpeningDialog;
    TextView progressTextView;
    TextView sizeTextView;
    int mProgress;
    /**
     * Created as a field initializer, bound to this instance before onCreate runs.
     */
    ImagePreviewMessageHandler mProgressHandler = new ImagePreviewMessageHandler(this);

    boolean isFinishDialog = false;
    /**
     * Public message codes 400, 401 and 402, kept distinct from one another.
     */
    public final static int message_open_file = 400;
    public final static int message_download_file = 401;
    public final static int message_compare_file = 402;

    //动画
    private Animation myAnimation_Rotate;
    private ImageView rotateImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOpeningDialog = new ImagePreviewProgressDialog(this, this);
        // The activity must be started with extras. These keys (filename, remoteurl, filepath,
        // md5, filesize) are read without a null check on the bundle.
        Bundle extras = getIntent().getExtras();
        filename = extras.getString("filename");
        remotepath = extras.getString("remoteurl");
        filepath = extras.getString("filepath");
        fullMd5 = extras.getString("md5");
        filesize = extras.getLong("filesize");

        NetdiskLog.info(TAG, "filename: " + filename + " filepath: " + filepath
                + " remoteurl: " + remotepath);
         
        // The dialog is shown first and its content is set afterwards. The findViewById lookups
        // that follow only work once setContentView has inflated the loading layout.
        mOpeningDialog.show(); 
        mOpeningDialog.setContentView(R.layout.image_preview_loading_dialog);
        progressTextView = (TextView)mOpeningDialog.findViewById(R.id.progress_text);
        sizeTextView = (TextView)mOpeningDialog.findViewById(R.id.size_text);

        // 加载动画
        myAnimation_Rotate = AnimationUtils.loadAnimation(this,
                R.anim.my_rotate_animation);
        // 使用ImageView显示动画
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the rotation at constant speed, with no easing at the start
        // or end of each turn.
        myAnimation_Rotate.setInterpolator(lin);
        rotateImage = (ImageView) mOpeningDialog.findViewById(R.id.rotate_image_progress);
        rotateImage.startAnimation(myAnimation_Rotate);

        // The comparison runs off the main thread so the dialog and animation stay responsive
        // while it works.
        new Thread(this.mRunCompare).start();
    }

    /**
     * dismiss the loading dialog and stop the rotate animation
     */
    protected void onDestroy() {
        // Dismissing the dialog before super.onDestroy keeps a still-showing dialog window from
        // outliving its activity.
        if(mOpeningDialog != null && mOpeningDialog.isShowing())
        {
            mOpeningDialog.dismiss();
        }
        if(rotateImage != null){
            rotateImage.clearAnimation();
        }
        super.onDestroy();
    }

    /**
     * Field initializers run in declaration order during construction, so both runnables exist
     * before onCreate starts mRunCompare.
     */
    final Runnable mRun = new ImagePreviewCacheCleaner(this);

    private final Runnable mRunCompare = new ImagePreviewCompareTask(this);

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView(Context context) {
        
    }

    @Override
    protected void initParam(Context context) {
        
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {
        
    }

    File afile;

    String downloadFilePath = "";

    /**
     * The cache path uses the link, fullMd5, the field filesize and the field filename. The
     * download thread receives the filesize argument. The resulting path is kept in
     * downloadFilePath.
     */
    final void downFileTemp(String _dlink, Context context, String _filename,
            long filesize)
    {
         downloadFilePath = SettingUtils.prepareCacheFile(context, _dlink, fullMd5, this.filesize, filename);
        NetdiskLog.info(TAG, "download path: " + downloadFilePath);
        new ImagePreviewDownloadThread(this, _dlink, filesize).start();
    }

    public void taskStarted(NetworkTask networkTask) {
        NetdiskLog.info(TAG, "taskStarted");
    }

    public void taskProgress(NetworkTask networkTask,
            TransferProgress progress) {
    }

    public void taskCompleted(NetworkTask networkTask,
            NetworkResponse response) {
        NetdiskLog.info(TAG, "OpenfileActivity taskCompleted");
    }

    public void taskFailed(NetworkTask networkTask, Throwable throwable) {
        NetdiskLog.info(TAG, "taskFailed");
    }

    public void taskCancelled(NetworkTask networkTask) {
        NetdiskLog.info(TAG, "taskCancelled");
    }

    /**
     * A null path is ignored and a missing file is left alone. The delete result is not checked
     * before logging.
     */
    static void removeCacheFile(String path)
    {
        if (path != null)
        {
            File cf = new File(path);
            if (cf != null && cf.exists())
            {
                cf.delete();
                NetdiskLog.info(TAG, "delete cache file no download all: "
                        + cf);
            }
        }
    }

    /**
     * Byte units: MB is 1,048,576 and KB is 1,024. MAX_PROGRESS is the 100-step progress scale.
     */
    private static final long MB = 1024 * 1024;
    private static final long KB = 1024;
    private static final int MAX_PROGRESS = 100;
}
