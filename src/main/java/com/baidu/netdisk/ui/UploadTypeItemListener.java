/*
 * Handles a choice in the upload type dialog: it closes the dialog, requires mounted external
 * storage, then opens the matching picker. Position 0 opens the bucket browser, 4 opens the local
 * file picker, and 5 creates a folder in the current path. Any other position opens the category
 * picker with the filter type taken from fileTypes at that position.
 */
package com.baidu.netdisk.ui;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.netdisk.pickfile.BucketExploreActivity;
import com.baidu.netdisk.pickfile.CategoryFileSelectActivity;
import com.baidu.netdisk.pickfile.FilePickActivity;
import com.baidu.netdisk.util.CreateFolderHelper;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

class UploadTypeItemListener implements AdapterView.OnItemClickListener {

    final MyNetdiskActivity activity;
    /**
     * Indexed by list position and read for position 4 and the default case, so it must cover
     * every such position in the list.
     */
    final int[] fileTypes;

    UploadTypeItemListener(MyNetdiskActivity activity, int[] fileTypes) {
        this.activity = activity;
        this.fileTypes = fileTypes;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        // The dialog is dismissed and its reference cleared first, so it closes even when the
        // storage check fails.
        if (null != activity.uploadDialog) {
            activity.uploadDialog.dismiss();
            activity.uploadDialog = null;
        }

        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.showToast(activity, R.string.sd_inval);
            return;
        }
        Intent intent;
        switch (position) {
            case 0:
                BucketExploreActivity
                        .startActivityForUpload(activity, activity.currentUploadPath,
                                0);
                break;
            case 4: // 本地文件
                intent = new Intent(activity, FilePickActivity.class);
                intent.setAction("com.baidu.netdisk.PICK_FILES");
                intent.putExtra("com.baidu.netdisk.FROM_UPLOAD_PATH",
                        activity.currentUploadPath);
                intent.putExtra("com.baidu.netdisk.FITER_TYPE",
                        fileTypes[position]);
                activity.startActivityForResult(intent, 0);
                break;
            case 5: // 新建文件夹
                // The folder goes under currentPath, not the currentUploadPath the pickers use,
                // and the helper is kept on the activity.
                activity.mCreateFolderHelperFromUpload = new CreateFolderHelper(
                        activity, null, activity.currentPath, null, 2);
                activity.mCreateFolderHelperFromUpload.createFolder();
                break;
            default: // 按分类选择文件
                intent = new Intent(activity,
                        CategoryFileSelectActivity.class);
                intent.putExtra("com.baidu.netdisk.FROM_UPLOAD_PATH",
                        activity.currentUploadPath);
                intent.putExtra("com.baidu.netdisk.FITER_TYPE",
                        fileTypes[position]);
                activity.startActivityForResult(intent, 0);
                break;
        }
    }
}
