package com.baidu.netdisk.ui.view;

/**
 * A screen that shows a set of data (e.g. a cursor) it is handed anew whenever the data changes.
 *
 * @param <T> the type of the data
 */
public interface IRefreshDataView<T> extends IView {

    /** Shows the new data; null clears it. */
    void refreshData(T data);
}
