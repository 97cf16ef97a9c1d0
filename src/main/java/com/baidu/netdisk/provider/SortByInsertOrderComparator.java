package com.baidu.netdisk.provider;

import android.content.ContentValues;

import java.util.Comparator;

/**
 * Orders the in-memory search rows of {@link FileSystemProvider} by insertion order. The rows
 * are kept in the order they were inserted, and Collections.sort is stable, so every pair of
 * rows compares as equal and the sort leaves that order as it is (the server's result order).
 */
class SortByInsertOrderComparator implements Comparator<ContentValues> {

    /**
     * The provider whose search rows are sorted.
     */
    final FileSystemProvider provider;

    SortByInsertOrderComparator(FileSystemProvider provider) {
        this.provider = provider;
    }

    @Override
    public int compare(ContentValues lhs, ContentValues rhs) {
        return 0;
    }
}
