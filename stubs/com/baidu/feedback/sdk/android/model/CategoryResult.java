/* Stand-in for the Baidu feedback SDK (com.baidu.feedback.sdk.android), which can't be had here:
 * the answer to a getCategory request. */
package com.baidu.feedback.sdk.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories last received from the server. They are kept in the shared {@link #categories}
 * list, which the feedback screen reads.
 */
public class CategoryResult extends Result {

    /** Categories of the last successful getCategory, empty until then. */
    public static final List<Category> categories = new ArrayList<Category>();

    /** Replaces the shared list's content with list. */
    public void setCategories(List<Category> list) {
        synchronized (categories) {
            categories.clear();
            if (list != null) {
                categories.addAll(list);
            }
        }
    }

    public List<Category> getCategories() {
        return categories;
    }
}
