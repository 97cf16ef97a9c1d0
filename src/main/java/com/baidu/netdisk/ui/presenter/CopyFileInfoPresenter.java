/*
 * Shows details of a shared file before it is copied. loadFileInfo shows the file name at once
 * from the first path and asks the file-system service for the file's metadata. The inner receiver
 * then shows the formatted size on success.
 */
package com.baidu.netdisk.ui.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.baidu.netdisk.io.model.filesystem.File;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.ui.view.ICopyFileInfoView;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.PathUtils;

import java.util.ArrayList;

/**
 * 文件信息显示模块
 */
public class CopyFileInfoPresenter {

    ICopyFileInfoView view;

    private ArrayList<String> filePaths;

    private String parentPath;

    private CustomResultReceiver resultReceiver;

    private String extraInfo;

    public CopyFileInfoPresenter(ICopyFileInfoView view, ArrayList<String> filePaths, String parentPath,
            String extraInfo) {
        this.view = view;
        this.filePaths = filePaths;
        this.parentPath = parentPath;
        this.extraInfo = extraInfo;
        // The handler binds to the constructing thread's looper, so results arrive on that thread,
        // normally the UI thread.
        resultReceiver = new CustomResultReceiver(new Handler());
    }

    /**
     * 显示文件信息
     */
    public void loadFileInfo() {
        // Only the first path is used, and an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        String filePath = filePaths.get(0);
        // For a null or empty path, neither the name is shown nor a request sent.
        if (!TextUtils.isEmpty(filePath)) {
            String fileName = PathUtils.getFileName(filePath);
            view.showFileName(fileName);

            FileSystemServiceHelper.getShareFileMeta2(view.getContext(), resultReceiver, filePath, parentPath,
                    extraInfo);
        }
    }

    /**
     * 回调显示文件信息
     */
    class CustomResultReceiver extends ResultReceiver {

        public CustomResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle data) {
            super.onReceiveResult(resultCode, data);
            NetdiskLog.debug("CopyFileInfoPresenter", "getShareFileMeta::onReceiveResult resultCode = " + resultCode);
            // The view is going away, so the result is ignored.
            if (view.isDestroying()) {
                NetdiskLog.debug("CopyFileInfoPresenter", "onReceiveResult::mView.isDestroying()");
                return;
            }
            // Any result code other than 1, or a missing file in the bundle, leaves the size
            // unshown with no error.
            if (resultCode == 1) {

                File fileDetail = (File) data.getParcelable("com.baidu.netdisk.EXTRA_RESULT");
                if (fileDetail != null) {
                    // The raw size value is turned into display text before it reaches the view.
                    String fileSize = NetDiskUtils.formatFileSize(fileDetail.size);
                    view.showFileSize(fileSize);
                    NetdiskLog.debug("CopyFileInfoPresenter", "getShareFileMeta::onReceiveResult fileSize" + fileDetail.size);
                }
            }
        }
    }
}
