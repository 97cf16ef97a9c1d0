package com.baidu.netdisk.pickfile;

import java.util.Comparator;

/**
 * Orders picture items newest first (by modification time), then by name, so the latest photos
 * lead the picker's image lists.
 */
public class ImageItemComparator implements Comparator<FileItem> {

    private final FileItemComparator nameComparator = new FileItemComparator();

    @Override
    public int compare(FileItem first, FileItem second) {
        final long t1 = first.getLastModified();
        final long t2 = second.getLastModified();
        if (t1 != t2) {
            return t1 > t2 ? -1 : 1;
        }
        return nameComparator.compareItems(first, second);
    }
}
