/*
 * Drives the screen that copies shared files into the user's own storage. A folder picker launched
 * with request code 10001 sets targetPath, which defaults to the root "/". startCopy sends
 * fileList, targetPath, sourcePath and extraInfo to the file-system service together with a result
 * receiver. The receiver, an inner class, reads the presenter's view, targetPath and fileList when
 * the result comes back. It reports success, including when the file already exists, or an error
 * message.
 */
package com.baidu.netdisk.ui.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.io.ErrorCode;
import com.baidu.netdisk.io.model.filesystem.InfoResponse;
import com.baidu.netdisk.pickfile.SelectFolderActivity;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.ui.view.ICopyByUserView;
import com.baidu.netdisk.ui.view.Wap2NetdiskConstant;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;
import java.util.List;

public class CopyByUserPresenter implements Wap2NetdiskConstant {

    ICopyByUserView view;

    private String sourcePath;

    ArrayList<String> fileList;

    private String extraInfo;

    /**
     * Stays "/" unless a folder is picked, so a copy started without picking one lands in the
     * root.
     */
    String targetPath = "/";

    private int mode;

    private CustomResultReceiver resultReceiver;

    public CopyByUserPresenter(ICopyByUserView view, int mode, ArrayList<String> fromJson,
            String sourcePath, String extraInfo) {
        this.view = view;
        this.mode = mode;
        this.fileList = fromJson;
        this.sourcePath = sourcePath;
        this.extraInfo = extraInfo;

        // new Handler() binds to the looper of the constructing thread, so the presenter must be
        // built on a looper thread, normally the UI thread, where results are then delivered.
        resultReceiver = new CustomResultReceiver(new Handler());
    }

    public void runInBackground() {
        NetDiskUtils.runAfterApkVersionChange(new CopyByUserCleanupRunnable(this));
    }

    /**
     * 选择转存目标文件夹
     */
    public void selectTargetFolder() {
        Bundle b = new Bundle();
        b.putString("SELECT_PATH", "/");
        b.putInt("STYLE_TYPE", SelectFolderActivity.COPY_BY_USER_STYLE);
        // The request code 10001 must match the check in handleActivityResult.
        view.navigateForResult(SelectFolderActivity.class, b, 10001);
    }

    /**
     * 接收某个Activity返回的Intent
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or unrelated result, or one with no Intent, leaves targetPath unchanged.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK && data != null) {
            targetPath = data.getStringExtra("SELECT_PATH");
            view.showCurrentTargetPath(targetPath);
            NetdiskLog.debug("ICopyByUserPresenter", "onActivityResult");
        }
    }

    /**
     * 向服务器发送复制分享文件夹的异步请求
     */
    public void startCopy() {
        // Uses whatever targetPath holds at this moment, so a later folder pick does not affect a
        // request already sent.
        FileSystemServiceHelper.transferFile2(view.getContext(), resultReceiver, fileList, targetPath, sourcePath, extraInfo);
        view.showLoading();
    }

    /**
     * 回复异步请求的结果，并回调显示
     */
    class CustomResultReceiver extends ResultReceiver {

        public CustomResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle data) {
            super.onReceiveResult(resultCode, data);
            // The screen is being torn down, so the result is dropped rather than touching its
            // views.
            if (view.isDestroying()) {
                return;
            }

            if (resultCode == 1) {
                view.showSuccess(buildTargetPaths(), false);
            } else {
                if (FileSystemServiceHelper.hasNetworkError(data)) {
                    view.showError(view.getContext().getString(R.string.network_exception_message));
                } else {
                    int errno;
                    // A failed-item list is preferred, and only its first entry's errno is used.
                    // Without the list, getInt returns 0 when EXTRA_ERROR is absent.
                    List<InfoResponse> failed = data.getParcelableArrayList("com.baidu.netdisk.EXTRA_RESULT_FAILED");
                    if (failed == null) {
                        errno = data.getInt("com.baidu.netdisk.EXTRA_ERROR");
                    } else {
                        InfoResponse infoRespnose = failed.get(0);
                        errno = infoRespnose.errno;
                    }

                    // An existing file of the same name counts as success; the true flag lets the
                    // view tell this case apart.
                    if (errno == ErrorCode.ERROR_TRANSFER_FILE_AREADY_EXIST) {
                        // 同名文件已存在时仍视为成功
                        view.showSuccess(buildTargetPaths(), true);
                    } else {
                        view.showError(errorMessageFor(errno));
                    }
                }
            }
        }

        /**
         * Maps a transfer errno to a string resource. Any code not matched, for example 0, gets
         * the generic transfer error text.
         */
        private String errorMessageFor(int errno) {
            String errorMsg;
            switch (errno) {
                case ErrorCode.ERROR_TRANSFER_FILE_AREADY_EXIST:
                    errorMsg = view.getContext().getString(R.string.transfer_error_file_already_exist);
                    break;
                case ErrorCode.ERROR_TRANSFER_NO_MORE_STORAGE:
                    errorMsg = view.getContext().getString(R.string.transfer_error_no_storage);
                    break;
                default:
                    errorMsg = view.getContext().getString(R.string.transfer_error);
                    break;
            }
            return errorMsg;
        }

        /**
         * Only the first file is reported. For example, targetPath "/docs" and a first entry
         * "/share/a.txt" give the join of "/docs" and that file's name.
         */
        private ArrayList<String> buildTargetPaths() {
            ArrayList<String> paths = new ArrayList<String>(1);
            paths.add(PathUtils.joinPath(targetPath, PathUtils.getFileName(fileList.get(0))));
            return paths;
        }
    }
}
