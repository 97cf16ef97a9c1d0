package com.baidu.netdisk.ui.view;

/**
 * Told when an item of a resource grid (such as the favorites) is long-pressed.
 */
public interface IOnItemLongClickListener {

    /**
     * @param position the item's position in the grid
     * @return true when the press was handled
     */
    boolean onItemLongClick(int position);
}
