package com.baidu.netdisk.model.resources;

/**
 * A resource the user added to the favorite (frequently used) resources: a web resource of a
 * category with its title, description, logo and address, and where it sits in the favorites
 * (parent path, whether it is a folder).
 */
public class FavoriteResource {

    /** Resource category, the value of a ResourceCategoryEnum. */
    public int category;

    public boolean isDir;

    /** Folder of the favorites the resource is in; null or empty means the root. */
    public String parentPath;

    public String description;

    public String logoUrl;

    public String originalUrl;

    /** Server id of the resource. */
    public int sid;

    public String title;

    public String url;

    @Override
    public String toString() {
        return "FavoriteResource{sid=" + sid + ", category=" + category + ", title=" + title + ", url=" + url + "}";
    }
}
