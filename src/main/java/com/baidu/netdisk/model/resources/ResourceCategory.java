package com.baidu.netdisk.model.resources;

/**
 * One entry of the category list of the resource list screen: its list id (also the id of the
 * loader that loads its resources), its category and its display name.
 */
public class ResourceCategory {

    /** Item id in the category list. */
    public final int id;

    /** Id of the loader of this category's resources; the same as {@link #id}. */
    public final int loaderId;

    /** The category's value (ResourceCategoryEnum.getValue()). */
    public final int type;

    /** The category's value, the same as {@link #type}. */
    public final int category;

    public final String name;

    public ResourceCategory(int id, ResourceCategoryEnum categoryEnum, String name) {
        this.id = id;
        this.loaderId = id;
        this.type = categoryEnum.getValue();
        this.category = this.type;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
