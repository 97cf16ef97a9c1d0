/*
 * Receives the result of a share-link request for one file. On success it puts the link into the
 * prepared intent. For videos and images it loads a thumbnail through ShareImageLoadingListener,
 * which then shares. For other files it dismisses the progress dialog and shares at once. On
 * failure it shows a toast and dismisses the dialog.
 */
package com.baidu.netdisk.ui.widget;

import android.app.Dialog;
import android.content.Intent;

import com.baidu.netdisk.expansion.common.ShareCallBack;
import com.baidu.netdisk.pickfile.FileBrowser;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.FileTypeMapper;
import com.baidu.netdisk.util.imageloader.ImageLoaderManager;
import com.baidu.netdisk_ss.R;

class ShareLinkCallback implements ShareCallBack {

    final FileListFragment fragment;

    final String path;

    final long fileId;

    final String fileType;

    final String imageUrl;

    final Dialog dialog;

    final Intent intent;

    ShareLinkCallback(FileListFragment fragment, Intent intent, String imageUrl, Dialog dialog,
                      String path, long fileId, String fileType) {
        this.fragment = fragment;
        this.intent = intent;
        this.imageUrl = imageUrl;
        this.dialog = dialog;
        this.path = path;
        this.fileId = fileId;
        this.fileType = fileType;
    }

    /**
     * 获取成功回调
     *
     * @param path 欲分享文件在网盘私有空间中的路径
     * @param link 分享之后到文件唯一短链
     */
    @Override
    public void onGetLinkSuccess(final String path, final String link) {
        NetdiskLog.info("FileListFragment", "获取链接：" + "path["
                + path + "];Link[" + link + "]");

        // Set before either branch, so the intent carries the link even if the thumbnail load
        // later fails.
        intent.putExtra("link", link);

        if (FileTypeMapper.matchesFilterType(path, FileBrowser.FilterType.EVideo)
                || FileTypeMapper
                .matchesFilterType(path, FileBrowser.FilterType.EImage)) {

            ImageLoaderManager.getInstance().loadImage(imageUrl,
                    R.drawable.category_image,
                    new ShareImageLoadingListener(this, path, link));

        } else {

            dialog.dismiss();
            // ShareLinkCallback.this.path is the stored field; the bare path is the parameter that
            // shadows it, and both are passed.
            fragment.shareLink(ShareLinkCallback.this.path, fileId, fileType,
                    imageUrl, path, link);
        }
    }

    @Override
    public void onGetLinkFailed() {
        NetdiskLog.debug("FileListFragment", "onFailed::");
        ToastUtils.showToastById(R.string.wx_share_failed);
        dialog.dismiss();
    }
}
