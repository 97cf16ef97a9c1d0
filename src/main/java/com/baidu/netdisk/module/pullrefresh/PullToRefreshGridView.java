/*
 * Wraps an InternalGridView in the pull-to-refresh base. It exposes the grid's adapter, click
 * listeners, selection and checked-item API by forwarding each call to that grid. The grid is
 * built in createRefreshableView, which also stores it in mGridViewEx. Every forwarding method
 * dereferences that field, so none of them may be called before createRefreshableView has run.
 */
package com.baidu.netdisk.module.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.baidu.netdisk.ui.widget.GridViewEx;

/** 支持下拉刷新的GridView */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridViewEx> {

    /**
     * Typed as InternalGridView so the GridViewEx checked-item methods can be called without
     * casts. It is assigned only in createRefreshableView.
     */
    private InternalGridView mGridViewEx;

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, int mode) {
        super(context, mode);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final InternalGridView createRefreshableView(Context context, AttributeSet attrs) {
        // Passing this wrapper lets the grid send setEmptyView calls back here.
        mGridViewEx = new InternalGridView(this, context, attrs);
        return mGridViewEx;
    }

    public SparseBooleanArray getCheckedItemPositions() {
        return mGridViewEx.getCheckedItemPositions();
    }

    public void setAllItemChecked(boolean checked) {
        mGridViewEx.setAllItemChecked(checked);
    }

    public void setCurrentItemChecked(int position) {
        mGridViewEx.setCurrentItemChecked(position);
    }

    public void clearCurrentItemChecked(int position) {
        mGridViewEx.clearCurrentItemChecked(position);
    }

    public void setChoiceMode(int choiceMode) {
        mGridViewEx.setChoiceMode(choiceMode);
    }

    public boolean hasCheckId(int id) {
        return mGridViewEx.hasCheckId(id);
    }

    public int getChoiceMode() {
        return mGridViewEx.getChoiceMode();
    }

    public void setSelection(int position) {
        mGridViewEx.setSelection(position);
    }

    public void setAdapter(ListAdapter adapter) {
        mGridViewEx.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mGridViewEx.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mGridViewEx.setOnItemLongClickListener(listener);
    }

    // 上下文菜单信息由内部的GridView提供
    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // The cast holds because createRefreshableView builds an InternalGridView. The cast
        // reaches that class's public override of getContextMenuInfo, which View itself declares
        // protected.
        return ((InternalGridView)getRefreshableView()).getContextMenuInfo();
    }
}
