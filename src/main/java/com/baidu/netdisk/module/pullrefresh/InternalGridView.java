/*
 * A GridViewEx used inside PullToRefreshGridView. Outside calls to setEmptyView go to the owning
 * wrapper instead of the grid, and setEmptyViewInternal is the route that reaches the grid's own
 * setEmptyView. getContextMenuInfo is overridden as public so the wrapper can read it.
 */
package com.baidu.netdisk.module.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import com.baidu.netdisk.ui.widget.GridViewEx;

/**
 * PullToRefreshGridView内部使用的GridView
 */
class InternalGridView extends GridViewEx implements EmptyViewMethodAccessor {

    final PullToRefreshGridView parent;

    public InternalGridView(PullToRefreshGridView pullToRefreshGridView, Context context, AttributeSet attrs) {
        super(context, attrs);
        this.parent = pullToRefreshGridView;
    }

    @Override
    public void setEmptyView(View emptyView) {
        parent.setEmptyView(emptyView);
    }

    @Override
    public void setEmptyViewInternal(View emptyView) {
        super.setEmptyView(emptyView);
    }

    // 将父类的上下文菜单信息公开给外层控件
    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return super.getContextMenuInfo();
    }
}
