package com.baidu.netdisk.mark.paths;

import com.baidu.netdisk.pickfile.FileBrowser;
import com.baidu.netdisk.record.db.UploadRecordDbHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The local files the picker marks as already uploaded: the files in the upload record
 * ({@link UploadRecordDbHelper}).
 */
public final class MarkedPathStore {

    private MarkedPathStore() {
    }

    /**
     * The marked paths, to test the picker's items of one category with contains(path). The
     * record is asked once per path, and the answer kept, so a set serves one loading pass.
     *
     * @param filterType the category being loaded; the record covers every category, so the
     *            answer does not depend on it
     */
    public static HashSet<String> getMarkedPaths(FileBrowser.FilterType filterType) {
        return new RecordedPathSet();
    }

    /**
     * A set whose contains answers from the upload record; paths added to it count as marked too.
     */
    private static final class RecordedPathSet extends HashSet<String> {

        private static final long serialVersionUID = 1L;

        private final HashMap<String, Boolean> answers = new HashMap<String, Boolean>();

        @Override
        public boolean contains(Object o) {
            if (super.contains(o)) {
                return true;
            }
            if (!(o instanceof String)) {
                return false;
            }
            final String path = (String) o;
            Boolean recorded = answers.get(path);
            if (recorded == null) {
                recorded = UploadRecordDbHelper.hasRecord(path);
                answers.put(path, recorded);
            }
            return recorded;
        }
    }
}
