package com.baidu.netdisk.pickfile;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the local picker's list adapters: holds the listed items and the list view whose
 * checked positions are the selection.
 */
public abstract class AbstractFileListAdapter extends BaseAdapter {

    protected final List<FileItem> mData;

    protected final ListView mListView;

    protected AbstractFileListAdapter(List<FileItem> data, ListView listView) {
        mData = data != null ? data : new ArrayList<FileItem>();
        mListView = listView;
    }

    /**
     * @return the listed items, in list order
     */
    public List<FileItem> getData() {
        return mData;
    }

    /**
     * @return how many items can be picked (all of them are checked by "select all")
     */
    public int getFileCount() {
        int count = 0;
        for (FileItem item : mData) {
            if (isPickable(item)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Whether an item counts for {@link #getFileCount()}.
     */
    protected abstract boolean isPickable(FileItem item);

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shows the list's checked state of the position on a recycled row.
     */
    protected void bindCheckedState(View view, int position) {
        if (view instanceof Checkable && mListView != null) {
            ((Checkable) view).setChecked(mListView.isItemChecked(position));
        }
    }
}
