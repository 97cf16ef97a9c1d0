package com.baidu.netdisk.pickfile;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Extension to MIME type table of the app (res/xml/mimetypes.xml, read by
 * {@link MimeTypeParser}). Extensions are kept with their leading dot and in lower case.
 */
public class MimeTypeMap2 {

    private final Map<String, String> mMimeTypes = new HashMap<String, String>();

    public MimeTypeMap2() {
    }

    /**
     * @param extension the extension with or without its leading dot, such as ".txt"
     * @param mimeType its MIME type
     */
    public void put(String extension, String mimeType) {
        if (extension == null || mimeType == null) {
            return;
        }
        String key = extension.toLowerCase(Locale.US);
        if (!key.startsWith(".")) {
            key = "." + key;
        }
        mMimeTypes.put(key, mimeType);
    }

    /**
     * @param filename a file name or path
     * @return the MIME type of its extension from the table, else from the platform's table, else
     *         null
     */
    public String getMimeType(String filename) {
        String extension = getExtension(filename);
        if (extension.length() == 0) {
            return null;
        }
        String mimeType = mMimeTypes.get(extension);
        if (mimeType == null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
        }
        return mimeType;
    }

    /** @return the number of extensions in the table */
    public int size() {
        return mMimeTypes.size();
    }

    /**
     * @return the extension of the file name with its dot, in lower case, or "" when it has none
     */
    static String getExtension(String filename) {
        if (filename == null) {
            return "";
        }
        int slash = filename.lastIndexOf('/');
        int dot = filename.lastIndexOf('.');
        if (dot < 0 || dot < slash || dot == filename.length() - 1) {
            return "";
        }
        return filename.substring(dot).toLowerCase(Locale.US);
    }
}
