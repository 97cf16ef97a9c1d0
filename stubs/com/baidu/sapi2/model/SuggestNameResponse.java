/* Stand-in for the Baidu passport SDK (com.baidu.sapi2), which can't be had here: the answer to a
 * user name check. */
package com.baidu.sapi2.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer to a user name check: whether the name is taken, and free names like it.
 */
public class SuggestNameResponse {
    public boolean mIsExists = false;
    public List<String> mSuggestList = new ArrayList<String>();
}
