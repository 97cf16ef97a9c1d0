/*
 * Keeps a list view and a grid view over one shared adapter and sends each call to whichever view
 * is active. viewMode picks the target, 0 for the list and 1 for the grid; toggleViewMode flips it
 * and swaps visibility. Both views start hidden until setViewVisibility or toggleViewMode shows
 * one. Cursor and item calls go straight to the adapter whatever the mode.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;

import com.baidu.netdisk.module.pullrefresh.PullToRefreshGridView;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.ui.widget.PullDownWidgetListView;
import com.baidu.netdisk.util.NetdiskLog;

public class ViewModeSwitcher {
    private PullDownWidgetListView listView;

    PullToRefreshGridView gridView;

    private MyNetdiskAdapter adapter;

    // 0: list mode, 1: grid mode
    private int viewMode = 0;
    
    /**
     * Only stored for callers; nothing here reads it to scroll.
     */
    private int scrollPosition = 0;
    
    public ViewModeSwitcher(Context context, PullDownWidgetListView listView, PullToRefreshGridView gridView,
            FileSystemProviderHelper helper) {
        this.listView = listView;
        this.gridView = gridView;
        this.listView.setVisibility(View.GONE);
        this.gridView.setVisibility(View.GONE);
        // One adapter backs both views, so a cursor change reaches both whatever the mode.
        adapter = new MyNetdiskAdapter(this, context, helper);
        this.listView.setAdapter(adapter);
        this.gridView.setAdapter(adapter);
    }

    protected boolean isEmpty() {
        return adapter.isEmpty();
    }

    int getCount() {
        return adapter.getCount();
    }

    void setViewVisibility(int visible) {
        // Only the active view changes; the hidden one keeps its visibility.
        if (viewMode == 0) {
            listView.setVisibility(visible);
        } else if (viewMode == 1) {
            gridView.setVisibility(visible);
        }
    }

    void scrollToTop() {
        // With no items, nothing is selected.
        if (getCount() > 0) {
            if (viewMode == 0) {
                NetdiskLog.debug("ViewModeSwitcher", "listview setselection 0 count=" +getCount());
                listView.setSelection(0);
            } else if (viewMode == 1) {
                NetdiskLog.debug("ViewModeSwitcher", "gridview setselection 0 count=" +getCount());
                // The grid selection is posted to run after pending UI work, while the list
                // selection is set right away.
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        gridView.getRefreshableView().setSelection(0);
                    }
                });
            }
        }
    }

    int getScrollPosition() {
        return scrollPosition;
    }
    
    void setScrollPosition(int scrollPosition){
        this.scrollPosition = scrollPosition;
    }

    int getViewMode() {
        return viewMode;
    }

    Cursor getItem(int pos) {
        return (Cursor) adapter.getItem(pos);
    }

    Cursor swapCursor(Cursor cursor) {
        return adapter.swapCursor(cursor);
    }

    void changeCursor(Cursor cursor) {
        adapter.changeCursor(cursor);
    }

    /**
     * Only 0 leads to the grid; any other value returns to the list.
     */
    void toggleViewMode() {
        if (viewMode == 0) {
            viewMode = 1;
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            viewMode = 0;
            listView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }

    SparseBooleanArray getCheckedItemPositions() {
        if (viewMode == 0) {
            return listView.getCheckedItemPositions();
        } else if (viewMode == 1) {
            return gridView.getCheckedItemPositions();
        }

        // Reached only for a mode other than 0 or 1, which toggleViewMode never sets.
        return null;
    }


    void setAllChecked(boolean value) {
        if (viewMode == 0) {
            listView.setAllItemChecked(value);
        } else if (viewMode == 1) {
            gridView.setAllItemChecked(value);
        }
    }

    void setItemChecked(int position) {
        if (viewMode == 0) {
            listView.setCurrentItemChecked(position);
        } else if (viewMode == 1) {
            gridView.setCurrentItemChecked(position);
        }
    }

    void clearItemChecked(int position) {
        if (viewMode == 0) {
            listView.clearCurrentItemChecked(position);
        } else if (viewMode == 1) {
            gridView.clearCurrentItemChecked(position);
        }

    }

    void setChoiceMode(int mode) {
        // Leaving edit mode leaves no row checked, so the next choice starts from nothing.
        if (mode == AbsListView.CHOICE_MODE_NONE) {
            listView.clearChoices();
            gridView.getRefreshableView().clearChoices();
        }
        // Clearing touches both views, but the new mode goes only to the active one. The hidden
        // view keeps its old mode until it is toggled in and the mode is set again.
        if (viewMode == 0) {
            listView.setChoiceMode(mode);
        } else if (viewMode == 1) {
            gridView.setChoiceMode(mode);
        }
    }

    int getChoiceMode() {
        if (viewMode == 0) {
            return listView.getChoiceMode();
        } else if (viewMode == 1) {
            return gridView.getChoiceMode();
        }

        // Falls back to no choice mode outside 0 and 1.
        return AbsListView.CHOICE_MODE_NONE;
    }

    /**
     * Always asks the grid, whatever the mode.
     */
    boolean hasCheckedId(int position) {
        return gridView.hasCheckId(position);
    }

    /**
     * Header count comes only from the list; in grid mode 0 is returned.
     */
    int getHeaderViewsCount() {
        if (viewMode == 0) {
            return listView.getHeaderViewsCount();
        }

        return 0;
    }
}
