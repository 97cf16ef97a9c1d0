/*
 * Keeps a data view passed in at construction. Its static loader asks FileSystemServiceHelper for
 * the strengthen app list and passes in a new StrengthenAppListPresenter built on a Handler.
 */
package com.baidu.netdisk.module.toolbox;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.ui.view.IRefreshDataView;

/**
 * Stregnthen applist 的数据处理类
 *
 */
public class AppListPresenter {
    IRefreshDataView<Cursor> dataView = null;

    public AppListPresenter(IRefreshDataView<Cursor> dataView) {
        this.dataView = dataView;
    }
    
    /**
     * 加载applist
     * @param context
     */
    public static void loadAppList(Context context) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one.
        FileSystemServiceHelper.getStrengthenAppList2(context,
                new StrengthenAppListPresenter(new Handler()));
    }
}
