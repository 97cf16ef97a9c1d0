/*
 * Turns a click on a task row button into an adapter action for the task captured when the
 * listener was built. The view's second tag picks the action.
 */
package com.baidu.netdisk.ui;

import android.view.View;

import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk_ss.R;

class TaskButtonClickListener implements View.OnClickListener {
    final ExpandableTaskAdapter adapter;
    /**
     * Fixed for the life of this listener, while the view's tags can be set again.
     */
    final TransferTask taskItem;
    
    TaskButtonClickListener(ExpandableTaskAdapter adapter, TransferTask taskItem){
        this.adapter = adapter;
        this.taskItem = taskItem;
    }

    @Override
    public void onClick(View v) {
        // only handle the click if the view is still bound to this task
        if( ((Integer) v.getTag(R.id.tag_first)).intValue() == taskItem.taskId ){
            // The second tag is unboxed and passed as the button code that handleBtnClick acts on.
            adapter.handleBtnClick( (Integer)v.getTag(R.id.tag_second), taskItem);
        }
    }
}
