/*
 * Reacts to storage mount changes by warning the user and disabling the activity's select and path
 * buttons whenever external storage is not mounted.
 */
package com.baidu.netdisk.pickfile;

import android.os.Environment;

import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

class CategorySdcardStateListener implements StorageStatusMonitor.StateChangeListener {
  final CategoryFileSelectActivity activity;
  
  CategorySdcardStateListener(final CategoryFileSelectActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onStorageMounted() {
    // Both callbacks recheck the live storage state instead of trusting which event fired, so a
    // mount event that leaves storage unusable still disables the buttons.
    if (!Environment.getExternalStorageState().equals("mounted")) {
      ToastUtils.showToast(activity, R.string.sd_inval);
      activity.setSelectOKSelectPathBtnsEnable(false);
    }
  }
   
  @Override
  public void onStorageUnmounted() {
    if (!Environment.getExternalStorageState().equals("mounted")) {
      ToastUtils.showToast(activity, R.string.sd_inval);
      activity.setSelectOKSelectPathBtnsEnable(false);
    }
  }
}
