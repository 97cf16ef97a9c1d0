/*
 * Runs a search from SearchActivity against files placed on the server for the user, then checks
 * three of its results: the result list, the saved search history, and the search suggestion
 * provider's answers. FileTabSupport, held as a rule, signs in, places the files and pumps the
 * service work the search starts. The test pumps on every poll because results arrive only after
 * that work has run.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.util.SearchHistoryDbHelper;
import com.baidu.netdisk_ss.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public final FileTabSupport support = new FileTabSupport();

    /**
     * Asks the adapter for a fresh view at each position, so every item is read, not just the rows
     * laid out on screen.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text1)).getText().toString());
        }
        return names;
    }

    @Test
    public void searchKeepsHistoryAndSuggests() throws Exception {
        String bduss = FileTabSupport.signIn("searchuser");
        File root = FileTabSupport.serverRoot(bduss);
        // Two names contain "report", one in another case and one in a subfolder, and the third
        // does not. Exactly two results therefore means matching ignores case and reaches into
        // subfolders.
        FileTabSupport.put(root, "work/report-2013.doc", "r");
        FileTabSupport.put(root, "Report.txt", "r");
        FileTabSupport.put(root, "other.txt", "o");

        final SearchActivity a = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        ((TextView) a.findViewById(R.id.search_text)).setText("report");
        a.findViewById(R.id.search_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = (ListView) a.findViewById(R.id.list);
        TestWait.until("results", () -> { support.pump(); return names(list).size() == 2; });
        assertTrue(names(list).contains("report-2013.doc"));
        assertTrue(names(list).contains("Report.txt"));
        // The status text is only checked for containing the count 2.
        assertTrue(((TextView) a.findViewById(R.id.searching_text)).getText().toString().contains("2"));

        // The first history row must be the query just run.
        Cursor history = SearchHistoryDbHelper.getInstance(a).querySearchHistory(null);
        assertTrue(history.moveToFirst());
        assertEquals("report", history.getString(history.getColumnIndexOrThrow(
                com.baidu.netdisk.util.SearchHistoryColumns.SEARCHED_TEXT)));
        history.close();

        // The provider is queried straight through the content resolver, at its authority and the
        // search-suggest path, with the query text as the first selection argument. Only other.txt
        // may match "other".
        Cursor suggestions = a.getContentResolver().query(Uri.parse("content://"
                + "com.baidu.xcloud.netdisk.XCloudSearchSuggestionProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY),
                null, null, new String[] {"other"}, null);
        assertTrue(suggestions.moveToFirst());
        assertEquals("other.txt", suggestions.getString(suggestions.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        assertEquals(1, suggestions.getCount());
        suggestions.close();
    }
}
