/*
 * Restarts the activity's load task when a local file scan finishes, so a finished listing is
 * rebuilt from the new scan results. The sdcard-scan callback acts only when the activity shows
 * the EDocument type. The media-store callback acts only for every other type. A task that is
 * still running is left alone. A finished one is replaced by a copy, because an AsyncTask can
 * execute only once.
 */
package com.baidu.netdisk.pickfile;

import android.os.AsyncTask;

import com.baidu.netdisk.provider.localfile.LocalFileScannerStateMonitor;
import com.baidu.netdisk.util.NetdiskLog;

class CategoryScanFinishListener implements LocalFileScannerStateMonitor.LocalFileScannerStateChangeListener {
   
  final CategoryFileSelectActivity activity;
  
  CategoryScanFinishListener(final CategoryFileSelectActivity activity) {
    this.activity = activity;
  }
  
  /** 
   *  处理SD卡文件
   */
   @Override
   public void onSdcardFileScanFinish() {
     NetdiskLog.verbose("CategoryFileSelectActivity", "onSdcardFileScanFinish");
     
     if (activity.curType == FileBrowser.FilterType.EDocument) {
       if ((activity.loadTask != null)
           && (activity.loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
         
         // createCopy builds a new task with the same callback, and storing it back on the
         // activity means a later scan event checks the status of this new run.
         activity.loadTask = activity.loadTask.createCopy();
         
         if (activity.loadTask != null) {
           activity.loadTask.execute();
           NetdiskLog.verbose("CategoryFileSelectActivity", "execute again");
         }
       }
     }
   }
   
   /** 
    *  处理multimedia数据库
    */
   @Override
   public void onMediaStoreScanFinish() {
     NetdiskLog.verbose("CategoryFileSelectActivity", "onMediaStoreScanFinish");
     
     // Every filter type other than EDocument is refreshed from this callback instead, so each
     // view reloads on only one of the two scan events.
     if (activity.curType != FileBrowser.FilterType.EDocument) {
       if ((activity.loadTask != null)
           && (activity.loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
         
         activity.loadTask = activity.loadTask.createCopy();
         
         if (activity.loadTask != null) {
           activity.loadTask.execute();
           NetdiskLog.verbose("CategoryFileSelectActivity", "execute again");
         }
       }
     }
   }
  
  
}
