package com.baidu.netdisk.module.pullrefresh;

import android.view.View;

/**
 * Implemented by a refreshable AdapterView whose setEmptyView is routed to its pull-to-refresh
 * wrapper: the wrapper places the empty view and then hands it back through
 * {@link #setEmptyViewInternal(View)}.
 */
interface EmptyViewMethodAccessor {

    /**
     * The AdapterView's own setEmptyView, as callers see it.
     */
    void setEmptyView(View emptyView);

    /**
     * Calls the AdapterView's original setEmptyView.
     */
    void setEmptyViewInternal(View emptyView);
}
