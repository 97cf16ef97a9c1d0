/*
 * Sorts File entries by isDir in descending order, then by filename using case-sensitive
 * String.compareTo. For example, isDir 1 against isDir 0 gives i = 1 and a result of -1, so the
 * isDir 1 entry sorts first. compare casts both arguments, so a non-File element throws
 * ClassCastException.
 */
package com.baidu.netdisk.service;

import com.baidu.netdisk.io.model.filesystem.File;

import java.util.Comparator;

/**
 * 比较目录列表中的元素大小
 * 
 */
class FileComparator implements Comparator {

    final FileSystemService service;

	FileComparator(FileSystemService fileSystemService)
    {
        service = fileSystemService;
    }

    public int compare(Object lhs, Object rhs)
    {
        return compareFiles((File) lhs, (File) rhs);
    }

    public int compareFiles(File file, File other)
    {
        int i = file.isDir - other.isDir;
        if(i == 0)
        {
            return file.filename.compareTo(other.filename);
        } else
        {
            return -i;
        }
    }
}
