package com.baidu.netdisk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.baidu.netdisk.download.CloudFile;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shares cloud files by link. The user picks how in a popup (SMS, e-mail, copy the link, another
 * app); the controller asks the server for the public link of the files and hands it on. When a
 * handler was given (the file list in selection mode), message 1091 is sent to it once a share has
 * been handed on, which ends the selection.
 */
public class ShareController implements IPopupwindowItemClickListener {

    private static final String TAG = "ShareController";

    /** Share choices, the values of the share popup's items. */
    public static final int SHARE_SMS = 0;

    public static final int SHARE_EMAIL = 1;

    public static final int SHARE_COPY_LINK = 2;

    public static final int SHARE_OTHER = 3;

    /** The popup dialog type of a screen without its own share panel. */
    public static final int DIALOG_POPUP = 3;

    /** Message sent to the handler once a share was handed on. */
    static final int MSG_SHARE_DONE = 1091;

    private final Activity mActivity;

    private final ArrayList<CloudFile> mFiles;

    private final Handler mHandler;

    private final View mAnchor;

    private MyPopupMenu mPopupMenu;

    private int mDialogType;

    /**
     * @param activity the screen that shares
     * @param files the files to share
     * @param dirFlags per file, whether it is a folder (the share text words files and folders alike)
     * @param handler told 1091 after a share, may be null
     * @param anchor the view the share popup drops from; null shows it at the bottom of the window
     */
    public ShareController(Activity activity, ArrayList<CloudFile> files, boolean[] dirFlags, Handler handler,
            View anchor) {
        mActivity = activity;
        mFiles = files == null ? new ArrayList<CloudFile>() : files;
        mHandler = handler;
        mAnchor = anchor;
    }

    /**
     * Offers the share choices. Type {@link #DIALOG_POPUP} opens the share popup; the video player
     * (type 2) shows its own share panel, which calls {@link #handleShareFile(int, int)} itself.
     */
    public void showDialog(int type) {
        mDialogType = type;
        if (type != DIALOG_POPUP) {
            return;
        }
        if (mPopupMenu == null) {
            mPopupMenu = new MyPopupMenu(mActivity, R.layout.tips, 3);
            mPopupMenu.setItemClickListener(this);
        }
        if (mAnchor != null) {
            mPopupMenu.showAsDropDown(mAnchor, 0, 0);
        } else {
            View root = mActivity.getWindow().getDecorView();
            mPopupMenu.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public boolean isPopupWindowShowing() {
        return mPopupMenu != null && mPopupMenu.isShowing();
    }

    public void closePopupWindow() {
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
        }
    }

    @Override
    public void onPopupwindowItemClicked(View anchor, long id, int position) {
        handleShareFile(position, mDialogType);
    }

    /**
     * Gets the link of the files and shares it the chosen way.
     *
     * @param shareType {@link #SHARE_SMS}, {@link #SHARE_EMAIL}, {@link #SHARE_COPY_LINK} or
     *            {@link #SHARE_OTHER}
     * @param from the dialog type the choice came from
     */
    public void handleShareFile(final int shareType, int from) {
        if (mFiles.isEmpty()) {
            NetdiskLog.warn(TAG, "nothing to share");
            return;
        }
        NetdiskLog.debug(TAG, "share " + mFiles.size() + " files, type " + shareType + " from " + from);
        NetdiskStatisticsLog.logEvent("share_file_type_" + shareType);
        ArrayList<String> paths = new ArrayList<String>(mFiles.size());
        for (CloudFile file : mFiles) {
            paths.add(file.getPath());
        }
        ResultReceiver receiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                onShareLinkResult(shareType, resultCode, resultData);
            }
        };
        FileSystemServiceHelper.shareFiles(mActivity.getApplicationContext(), receiver, paths);
    }

    final void onShareLinkResult(int shareType, int resultCode, Bundle resultData) {
        if (mActivity.isFinishing()) {
            return;
        }
        if (resultCode != 1) {
            if (resultData != null && FileSystemServiceHelper.hasNetworkError(resultData)) {
                ToastUtils.showToast(mActivity, R.string.network_exception_message);
            } else {
                ToastUtils.showToast(mActivity, R.string.copy_link_failed);
            }
            return;
        }
        String link = resultData == null ? null : resultData.getString(Intent.EXTRA_TEXT);
        if (link == null || link.length() == 0) {
            ToastUtils.showToast(mActivity, R.string.copy_link_failed);
            return;
        }
        String content = buildShareContent(link);
        boolean handedOn;
        switch (shareType) {
            case SHARE_SMS:
                handedOn = startShareActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"))
                        .putExtra("sms_body", content));
                break;
            case SHARE_EMAIL:
                handedOn = startShareActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                        .putExtra(Intent.EXTRA_SUBJECT, buildShareTitle())
                        .putExtra(Intent.EXTRA_TEXT, content));
                break;
            case SHARE_COPY_LINK:
                handedOn = copyToClipboard(content);
                break;
            case SHARE_OTHER:
            default:
                handedOn = showAppChooser(content);
                break;
        }
        if (handedOn && mHandler != null) {
            mHandler.sendEmptyMessage(MSG_SHARE_DONE);
        }
    }

    /**
     * @return the text of a share: what was shared and the link
     */
    final String buildShareContent(String link) {
        return buildShareTitle() + "\uff0c\u94fe\u63a5\uff1a" + link;
    }

    private String buildShareTitle() {
        // "我分享了name" for one file or folder, "我分享了name等N个文件" for several
        String title = "\u6211\u5206\u4eab\u4e86" + mFiles.get(0).getFileName();
        if (mFiles.size() == 1) {
            return title;
        }
        return title + "\u7b49" + mFiles.size() + "\u4e2a\u6587\u4ef6";
    }

    private boolean startShareActivity(Intent intent) {
        try {
            mActivity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            NetdiskLog.warn(TAG, "no app for " + intent.getAction(), e);
            ToastUtils.showToast(mActivity, R.string.open_app_failed);
            return false;
        }
    }

    private boolean copyToClipboard(String content) {
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            ToastUtils.showToast(mActivity, R.string.copy_link_failed);
            return false;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("link", content));
        // 链接已复制
        ToastUtils.showToast(mActivity, "\u94fe\u63a5\u5df2\u590d\u5236");
        return true;
    }

    /**
     * Lists the apps that take shared text and lets the user pick one.
     */
    private boolean showAppChooser(String content) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        PackageManager pm = mActivity.getPackageManager();
        List<ResolveInfo> resolved = pm.queryIntentActivities(sendIntent, 0);
        if (resolved == null || resolved.isEmpty()) {
            ToastUtils.showToast(mActivity, R.string.open_app_failed);
            return false;
        }
        List<HashMap<String, Object>> apps = new ArrayList<HashMap<String, Object>>(resolved.size());
        for (ResolveInfo info : resolved) {
            HashMap<String, Object> app = new HashMap<String, Object>();
            app.put("icon", info.loadIcon(pm));
            app.put("label", String.valueOf(info.loadLabel(pm)));
            app.put("info", info.activityInfo);
            app.put("shareContent", content);
            apps.add(app);
        }
        Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView listView = new ListView(mActivity);
        listView.setAdapter(new ShareFileListAdapter(mActivity, apps));
        listView.setOnItemClickListener(new ShareAppClickListener(this, apps, sendIntent, mActivity, dialog));
        dialog.setContentView(listView);
        dialog.setOnDismissListener(new ShareDismissListener(this));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return true;
    }
}
