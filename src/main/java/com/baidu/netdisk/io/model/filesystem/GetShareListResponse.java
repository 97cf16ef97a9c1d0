/*
 * Holds a list of File entries and prints them back to back.
 */
package com.baidu.netdisk.io.model.filesystem;

import java.util.List;

public class GetShareListResponse extends Response {
    private static final String TAG = "GetShareListResponse";

    public List<File> list;

    @Override
    public String toString() {
        String text = "";
        // A null or empty list falls back to Response's own toString. Otherwise the entries are
        // joined with no separator.
        if (list != null && list.size() > 0) {
            int length = list.size();
            for (int i = 0; i < length; i++) {
                File file = list.get(i);
                text += file.toString();
            }
        } else {
            text = super.toString();
        }
        return text;
    }
}
