/*
 * Handles the save button of the resource dialog. It takes the name typed in the edit field, or a
 * default resource label when the field is empty, and asks the activity's presenter to save the
 * file under that name. It stores the page's current pair from getCurrentTitleUrl as a task record
 * for the signed-in account, then starts the transfer animation. Finally it counts the action by
 * file and by site and closes the dialog.
 */
package com.baidu.netdisk.ui.view;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.ui.widget.LengthLimitedEditText;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.provider.resources.ResourcesProviderHelper;
import com.baidu.netdisk_ss.R;

class ResourceResetClickListener implements View.OnClickListener {
    final WapResourceAcitivty activity;
    final LengthLimitedEditText editText;
    final String fileName;

    ResourceResetClickListener(WapResourceAcitivty activity, LengthLimitedEditText editText, String fileName) {
        this.activity = activity;
        this.editText = editText;
        this.fileName = fileName;
    }

    @Override
    public void onClick(final View v) {
        // A null or empty field falls back to R.string.resource, so an empty input sends the
        // default label instead of an empty string.
        final String resource = editText.getText() != null && !TextUtils.isEmpty(editText.getText().toString()) ? editText.getText().toString()
                : activity.getContext().getResources().getString(R.string.resource);
        NetdiskStatisticsLogForMutilFields.getInstance().updateCount(
                "Resource_File_Rest",
                fileName);
        activity.mPresenter.saveToBaiduyun(fileName, resource);
        final Pair<String, String> current = activity.getCurrentTitleUrl();
        NetdiskLog.d("WapResourceAcitivty", "currentUrl=" + current.first);
        // A new helper is built on each click, keyed by the current account uid, so the record
        // goes to that account.
        final ResourcesProviderHelper resourcesProviderHelper = new ResourcesProviderHelper(
                AccountUtils.getInstance().getUid());
        resourcesProviderHelper.insertTaskRecord(activity.getContext(), current.first, current.second,
                fileName, 1);
        activity.onTransferScaleAnimStart();
        NetdiskStatisticsLogForMutilFields.getInstance().updateCount(
                "Resource_Site_Rest",
                WapResourceAcitivty.mCurrentWapSite);
        activity.mEditContentDialog.dismiss();
    }
}
