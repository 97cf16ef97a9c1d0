/*
 * A FileItem with an optional category. Its equality and hash ignore letter case in the path, so
 * two items naming one file with different casing count as one in sets and maps.
 */
package com.baidu.netdisk.pickfile;

import java.io.File;

public class PickedFileItem extends FileItem {
    private String category;
    private int sortOrder = -1;

    public PickedFileItem(File file) {
        super(file);
    }

    public static PickedFileItem createItem(final String path, final String category) {
        final File file = new File(path);
        final PickedFileItem item = new PickedFileItem(file);
        item.setCategory(category);
        return item;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public int hashCode() {
      int h = 0;
      for (int i = 0; i < path.length(); i++) {
          // Folding each char to upper and then lower case matches how equalsIgnoreCase compares,
          // so equal items always get equal hashes; otherwise this is String.hashCode on the
          // folded path.
          h = 31 * h + Character.toLowerCase(Character.toUpperCase(path.charAt(i)));
      }
      return h;
    }
    

    @Override
    public boolean equals(Object o) {
        if (o instanceof PickedFileItem) {
            return path.equalsIgnoreCase(((PickedFileItem) o).getPath());

        } else {
            return false;
        }
    }
}
