package com.baidu.netdisk.model.resources;

/**
 * Categories of the recommended resources (resource list screen). The value is the category id of
 * the resource api and of the resource table's category column: video 1, image 2, book 3, music 4.
 * OTHER (5) is the "other" tab, the resources outside video; the screen lists it as book, image
 * and music together.
 */
public enum ResourceCategoryEnum {

    /** 视频 */
    VIDEO(1),
    /** 图片 */
    IMAGE(2),
    /** 文档 */
    BOOK(3),
    /** 音乐 */
    MUSIC(4),
    /** 其他 */
    OTHER(5);

    private final int value;

    private ResourceCategoryEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @return the category id sent to the resource api, the same as {@link #getValue()}
     */
    public int getCategory() {
        return value;
    }

    /**
     * @return the category of the value, or null when no category has it
     */
    public static ResourceCategoryEnum fromValue(int value) {
        for (ResourceCategoryEnum category : values()) {
            if (category.value == value) {
                return category;
            }
        }
        return null;
    }
}
