/*
 * Holds one snapshot of transfer tasks: the full list, tasks grouped by an int key, item ids, and
 * the pending, running and finished lists.
 */
package com.baidu.netdisk.ui;

import android.util.SparseArray;

import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.NetdiskLog;

import java.util.ArrayList;
import java.util.List;

public class TaskListData {
    List<TransferTask> allTasks;
    SparseArray<List<TransferTask>> tasksByGroup;
    List<Integer> itemIds;
    List<TransferTask> pendingTasks;
    List<TransferTask> runningTasks;
    List<TransferTask> finishedTasks;
    
    /**
     * Stays -100 until set; logFirstPendingItem prints it with the task count.
     */
    int firstPendingItemId = -100;
  
    protected TaskListData() {
        
    }
    
    /**
     * allTasks is not created here, so it must be set before logFirstPendingItem reads its size.
     */
    void initLists() {
        tasksByGroup = new SparseArray<List<TransferTask>> ();
        itemIds = new ArrayList<Integer>();
        pendingTasks = new ArrayList<TransferTask>();
        runningTasks = new ArrayList<TransferTask>();
        finishedTasks = new ArrayList<TransferTask>();
    }
    
    void logFirstPendingItem(){
        NetdiskLog.debug("ExpandableTaskAdapter", "firstPendingItemId = " + firstPendingItemId + 
                " mAllTasks " + allTasks.size());
    }
    
}
