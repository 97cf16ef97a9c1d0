package com.baidu.netdisk.util.imageloader;

/**
 * Size of a thumbnail, in pixels: the small icon of a list row or the larger cell of the image
 * grid. The server makes thumbnails of this size, and local images are decoded down to it.
 */
public enum ThumbnailSizeType {

    LIST_THUMBNAIL_SIZE(140, 140),

    GRID_THUMBNAIL_SIZE(360, 360);

    private final int width;

    private final int height;

    ThumbnailSizeType(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
