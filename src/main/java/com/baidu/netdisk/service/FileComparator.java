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

    public int compare(Object objs, Object objs1)
    {
        File s1 = (File)objs;
        File s2 = (File)objs1;
        return compareFiles(s1, s2);
    }

    public int compareFiles(File file, File file1)
    {
        // A higher isDir sorts first: isDir 1 against 0 gives i = 1, returned as -1. Equal isDir
        // falls back to case-sensitive name order.
        int i = file.isDir - file1.isDir;
        if(i == 0)
        {
            return file.filename.compareTo(file1.filename);
        } else
        {
            return -i;
        }
    }
}
