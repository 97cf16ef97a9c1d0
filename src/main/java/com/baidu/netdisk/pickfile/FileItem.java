package com.baidu.netdisk.pickfile;

import java.io.File;

/**
 * One row of the local file picker: a file or folder on the device, with its name, size,
 * modification time and the icon the list shows for it.
 */
public class FileItem {

    /**
     * Kind of entry.
     */
    public enum FileType {
        EFile, EDirectory
    }

    protected String path;

    protected String name;

    protected FileType type;

    protected long size;

    protected long lastModified;

    protected int iconResId;

    /**
     * An entry for an existing file or folder; its name, kind, size and time are read from it.
     */
    public FileItem(File file) {
        this.path = file.getAbsolutePath();
        this.name = file.getName();
        final boolean isDirectory = file.isDirectory();
        this.type = isDirectory ? FileType.EDirectory : FileType.EFile;
        this.size = isDirectory ? 0 : file.length();
        this.lastModified = file.lastModified();
    }

    /**
     * A folder shown under another name, such as a storage root shown by its volume name.
     */
    public FileItem(String path, String name) {
        this.path = path;
        this.name = name;
        this.type = FileType.EDirectory;
        this.lastModified = new File(path).lastModified();
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public FileType getType() {
        return type;
    }

    /**
     * Same as {@link #getType()}.
     */
    public FileType getFileType() {
        return type;
    }

    public boolean isDirectory() {
        return type == FileType.EDirectory;
    }

    /**
     * @return the size in bytes, 0 for a folder
     */
    public long getSize() {
        return size;
    }

    /**
     * @return the modification time in ms
     */
    public long getLastModified() {
        return lastModified;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    @Override
    public String toString() {
        return path;
    }
}
