package com.baidu.netdisk.pickfile;

import java.util.ArrayList;
import java.util.List;

/**
 * One batch of picker items published by a loading task. Every item is in {@link #getItems()};
 * each is also in the marked list (already uploaded) or in the unmarked list.
 */
public class ItemBatch {

    private final ArrayList<PickedFileItem> items = new ArrayList<PickedFileItem>();

    private final ArrayList<PickedFileItem> markedItems = new ArrayList<PickedFileItem>();

    private final ArrayList<PickedFileItem> unmarkedItems = new ArrayList<PickedFileItem>();

    public void addItem(PickedFileItem item) {
        items.add(item);
    }

    public void addMarkedItem(PickedFileItem item) {
        markedItems.add(item);
    }

    public void addUnmarkedItem(PickedFileItem item) {
        unmarkedItems.add(item);
    }

    public int getItemCount() {
        return items.size();
    }

    public List<PickedFileItem> getItems() {
        return items;
    }

    public List<PickedFileItem> getMarkedItems() {
        return markedItems;
    }

    public List<PickedFileItem> getUnmarkedItems() {
        return unmarkedItems;
    }
}
