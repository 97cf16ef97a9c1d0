/*
 * Loads task list data off the main thread by asking the adapter to build it, and also hands
 * canceled results back to the adapter.
 */
package com.baidu.netdisk.ui;

import android.support.v4.content.AsyncTaskLoader;

import java.lang.ref.WeakReference;

class TaskDataLoader extends AsyncTaskLoader {
    /**
     * Held weakly, so once the adapter is gone a load returns null and completion is skipped.
     */
    private WeakReference<ExpandableTaskAdapter> adapterRef;

    public TaskDataLoader(ExpandableTaskAdapter adapter) {
        super(adapter.context);
        this.adapterRef = new WeakReference<ExpandableTaskAdapter>(adapter);

    }

    @Override
    public Object loadInBackground() {
        return loadData();
    }

    public TaskListData loadData(){
        ExpandableTaskAdapter adapter = adapterRef.get();
        return adapter == null? null : adapter.initData();
    }

    @Override
    public void onCanceled(Object data) {
        // A canceled load is still delivered to the adapter as if it had completed.
        onLoadDataComplete((TaskListData)data);
    }

    public void onLoadDataComplete(TaskListData data){
        ExpandableTaskAdapter adapter = adapterRef.get();
        if( adapter != null ) {
        adapter.onLoadComplete(null,  data);
        }
        
    }
}
