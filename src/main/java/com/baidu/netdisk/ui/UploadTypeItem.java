package com.baidu.netdisk.ui;

/**
 * One choice of the upload dialog (pictures, documents, music, video, all files, new folder): a
 * {@link TypeItem} built from its title, its icon and its value, the file filter ordinal.
 */
public class UploadTypeItem extends TypeItem {

    public UploadTypeItem(String name, int iconResId, int value) {
        super(name, value, iconResId);
    }
}
