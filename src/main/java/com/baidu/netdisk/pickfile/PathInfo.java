/*
 * Holds a pick-file path entry: a type code, two strings and a list of path segments, plus a
 * display name taken from the first segment.
 */
package com.baidu.netdisk.pickfile;

import com.baidu.netdisk.util.PathUtils;

import java.util.List;

public class PathInfo
{

    /**
     * The category argument is stored as path and rootPath as name; pathSegments must be non-null
     * and non-empty, or get(0) throws before displayName is set.
     */
    public PathInfo(int type, String category, String rootPath, List<String> pathSegments)
    {
        super();
        this.type = type;
        path = category;
        name = rootPath;
        this.pathSegments = pathSegments;
        displayName = PathUtils.getDisplayName(pathSegments.get(0));
    }

    int getType()
    {
        return type;
    }

    String getPath()
    {
        return path;
    }

    String getName()
    {
        return name;
    }

    List<String> getPathSegments()
    {
        return pathSegments;
    }

    String getDisplayName()
    {
        return displayName;
    }

    private String name;
    private String path;
    private List<String> pathSegments;
    private int type;
    private String displayName;
}
