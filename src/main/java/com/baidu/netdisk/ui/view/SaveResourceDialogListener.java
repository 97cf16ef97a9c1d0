/*
 * Handles the two-way choice offered for a share link found in the web page. Confirm counts the
 * local-download statistics for the current site and URL, starts a download of the URL through the
 * presenter, and closes the dialog. Cancel does more. It records a task row for the current page
 * in the resources provider and hands the URL to the presenter's save call. It then starts the
 * transfer animation and counts the save statistics.
 */
package com.baidu.netdisk.ui.view;

import android.app.Dialog;
import android.util.Pair;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.provider.resources.ResourcesProviderHelper;
import com.baidu.netdisk.ui.manager.DialogCtrListener;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;

class SaveResourceDialogListener implements DialogCtrListener {
    final WapResourceAcitivty activity;
    final Dialog dialog;
    final WapWebViewClient outerClient;
    final String url;

    SaveResourceDialogListener(WapWebViewClient outerClient, String url, WapResourceAcitivty activity, Dialog dialog) {
        this.outerClient = outerClient;
        this.url = url;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override // com.baidu.netdisk.ui.manager.DialogCtrListener
    public void onConfirm() {
        // The site counter is keyed by the activity's static current-site value, and the file
        // counter by this URL.
        NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Resource_Site_Local_Download", WapResourceAcitivty.mCurrentWapSite);
        NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Resource_File_Local_Download", this.url);
        NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Resource_Local_Download_Click");
        this.activity.mPresenter.downloadFromUrl(this.url);
        this.dialog.dismiss();
    }

    @Override // com.baidu.netdisk.ui.manager.DialogCtrListener
    public void onCancel() {
        // The pair's first and second values are passed to the record insert in that order; first
        // is also logged as the current URL.
        Pair<String, String> urlPair = this.activity.getCurrentTitleUrl();
        NetdiskLog.debug("WapResourceAcitivty", "currentUrl=" + urlPair.first);
        String bduss = AccountUtils.getInstance().getBduss();
        // The helper is built from the bduss value returned by AccountUtils.
        ResourcesProviderHelper helper = new ResourcesProviderHelper(bduss);
        // The record row is inserted before the save request is made, with 1 as the last argument.
        helper.insertTaskRecord(this.activity.getApplicationContext(), urlPair.first, urlPair.second, this.url, 1);
        this.activity.mPresenter.saveToBaiduyun(this.url, null);
        this.activity.onTransferScaleAnimStart();
        NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Resource_Site_Rest", WapResourceAcitivty.mCurrentWapSite);
        NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Resource_File_Rest", this.url);
        // Both callbacks dismiss the dialog themselves, as their last step, after their work has
        // started.
        this.dialog.dismiss();
    }
}
