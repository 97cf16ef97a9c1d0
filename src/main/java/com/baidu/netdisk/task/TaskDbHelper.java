/*
 * Maps TransferTask fields to and from rows of the "taskinfo" table. createTask inserts a row for
 * a new task and writes the generated row id back as taskId. loadTask fills a task from a cursor
 * by column position. The update helpers rewrite single columns of the row whose _id equals the
 * task id and return the number of rows changed. Several fields sit in columns with other names:
 * createdTime goes to "size", subState to "extra_info_num", and fileName, extraInfo, fileMd5 and
 * thumbnailUrl to data1 through data4.
 */
package com.baidu.netdisk.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.database.core.DatabaseHelper;
import com.baidu.netdisk.util.NetdiskLog;

public class TaskDbHelper {

  /**
   * Row count of the most recent update made through the private updateState; it starts at -1.
   */
  private static int lastUpdateResult = -1;

  /**
   * The cursor must give its columns in the order read below, positions 0 to 12, starting with
   * _id, type, state, local_url and remote_url.
   */
  public static void loadTask(Context context, TransferTask object, Cursor cursor) {
    TransferTask task = object;
    // Locks on the task, so other code synchronized on the same task never sees it half filled.
    synchronized (task) {
      task.taskId = (int) cursor.getLong(0);
      task.taskType = cursor.getInt(1);
      int state = cursor.getInt(2);
      // Stored codes 100 and 104 both restart at the initial state. 106 maps to the error state,
      // 110 to the success state and 105 to the cancelled state; any other code leaves the current
      // state as it is.
      if (state != 104 && state != 100) {
        if (state == 106) {
          task.resetStateHandler(task.getErrorState());
        } else if (state == 110) {
          task.resetStateHandler(task.getSuccessState());
        } else if (state == 105) {
          task.resetStateHandler(task.getCancelledState());
        }
      } else {
        task.resetStateHandler(task.getInitialState());
      }

      task.localPath = cursor.getString(3);
      task.remotePath = cursor.getString(4);
      task.localFilePath = cursor.getString(5);
      task.createdTime = cursor.getLong(6);
      task.fileSize = cursor.getLong(7);
      task.subState = cursor.getInt(8);
      task.fileName = cursor.getString(9);
      task.extraInfo = cursor.getString(10);

      task.fileMd5 = cursor.getString(11);
      task.thumbnailUrl = cursor.getString(12);
    }
  }

  public static synchronized long createTask(TransferTask task) {
    NetdiskLog.b("TaskDBHelper", "createTask");
    // An id of -1 is only logged; the row is still inserted with that account id.
    if (AccountUtils.getInstance().getAccountId() == -1) {
      NetdiskLog.b("TaskDBHelper", "account_id=" + AccountUtils.getInstance().getAccountId());
    }

    long date = System.currentTimeMillis();
    ContentValues cv = new ContentValues();
    cv.put("account_id", AccountUtils.getInstance().getAccountId());
    cv.put("type", task.taskType);
    // Stores the task's current state code, which loadTask maps back to a state object.
    cv.put("state", task.getCurrentState().getState());
    cv.put("local_url", task.localPath);
    cv.put("remote_url", task.remotePath);
    cv.put("size", task.createdTime);
    cv.put("date", date);
    // The offset starts at 0; updateOffsetSize changes it later.
    cv.put("offset_size", 0);
    cv.put("extra_info_num", task.subState);
    cv.put("data1", task.fileName);
    cv.put("data2", task.extraInfo);
    cv.put("data3", task.fileMd5);
    cv.put("data4", task.thumbnailUrl);
    long id = DatabaseHelper.getDatabase().insert("taskinfo", (String) null, cv);
    // The row id is narrowed to int, and the task keeps the insert time, as a string, in
    // localFilePath.
    task.taskId = (int) id;
    task.localFilePath = String.valueOf(date);
    return id;
  }

  /**
   * Returns the number of deleted rows, which is 0 when no row has that id.
   */
  public static synchronized int deleteTask(long taskId) {
    NetdiskLog.b("TaskDBHelper", "delteTask");
    return DatabaseHelper.getDatabase().delete("taskinfo", "_id=?", new String[]{String.valueOf(taskId)});
  }

  public static int updateRemoteUrl(long taskId, String newUrl) {
    ContentValues cv = new ContentValues();
    cv.put("remote_url", newUrl);
    return DatabaseHelper.getDatabase().update("taskinfo", cv, "_id=?", new String[]{String.valueOf(taskId)});
  }

  public static int updateLocalUrl(long taskId, String newUrl) {
    ContentValues cv = new ContentValues();
    cv.put("local_url", newUrl);
    return DatabaseHelper.getDatabase().update("taskinfo", cv, "_id=?", new String[]{String.valueOf(taskId)});
  }

  public static int updateOffsetSize(long taskId, long offsetSize) {
    ContentValues cv = new ContentValues();
    cv.put("offset_size", offsetSize);
    return DatabaseHelper.getDatabase().update("taskinfo", cv, "_id=?", new String[]{String.valueOf(taskId)});
  }

  /**
   * Writes state and extra_info_num together and keeps the resulting row count in
   * lastUpdateResult.
   */
  private static int updateState(long taskId, int state, int extra_info) {
    ContentValues cv = new ContentValues();
    cv.put("state", state);
    cv.put("extra_info_num", extra_info);
    lastUpdateResult = DatabaseHelper.getDatabase().update("taskinfo", cv, "_id=?", new String[]{String.valueOf(taskId)});
    return lastUpdateResult;
  }

  /**
   * Public form that stores the code of the given state object.
   */
  public static int updateState(long taskId, TaskState state, int extra_info) {
    return updateState(taskId, state.getState(), extra_info);
  }

  public static int updateSize(long taskId, long totalSize) {
    ContentValues cv = new ContentValues();
    cv.put("size", totalSize);
    return DatabaseHelper.getDatabase().update("taskinfo", cv, "_id=?", new String[]{String.valueOf(taskId)});
  }
}
