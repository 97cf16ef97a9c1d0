/*
 * Tests the resource screens against a seeded resource list. These are the launcher, which pages
 * hot resources and shows a grid of favourites, and the list screen, which shows resources by
 * category and adds one to the favourites. Each test writes the seed through ResourceFixture,
 * signs in, builds a screen and runs the FileSystemService starts it asked for, since loading goes
 * through that service. TestWait then polls until the views reflect the results. The first test
 * takes a favourite from adding through deletion; the second checks that a recycled row is rebound
 * to its own resource's state.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk_ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceLauncherActivityTest {

    /**
     * The test expects the type 1 category entry under the list's first category and the type 3
     * entry under the category at position 1.
     */
    private static final String SEED = "{\"hot\":["
            + "{\"id\":1,\"title\":\"Film week\",\"desc\":\"Films of the week\",\"url\":\"http://127.0.0.1/film\",\"original_url\":\"\",\"type\":1},"
            + "{\"id\":2,\"title\":\"Books\",\"desc\":\"New books\",\"url\":\"http://127.0.0.1/books\",\"original_url\":\"\",\"type\":3}],"
            + "\"category\":["
            + "{\"id\":11,\"title\":\"Video site\",\"desc\":\"Videos\",\"url\":\"http://127.0.0.1/v\",\"logo_url\":\"\",\"type\":1},"
            + "{\"id\":12,\"title\":\"Book site\",\"desc\":\"Books\",\"url\":\"http://127.0.0.1/b\",\"logo_url\":\"\",\"type\":3}]}";

    @Test
    public void hotResourcesAndACategoryResourceAddedToFavouritesThenDeleted() throws Exception {
        ResourceFixture.seedResources(SEED);
        TestAccounts.signIn("reslaunch1");
        // startInMain gives the launcher MainActivity as its parent, as when it is shown in a tab.
        final ResourceLauncherActivity launcher = ResourceFixture.startInMain(ResourceLauncherActivity.class);
        ResourceFixture.runStartedServices();
        // Each hot entry makes one page, and the first page is found by its desc text rather than
        // its title.
        TestWait.until("hot pages", () -> launcher.mHotResourceViewPagerAdapter.getCount() == 2);
        TestWait.until("first page shown", () -> ResourceFixture.shows(launcher.mHotResourceViewPager, "Films of the week"));

        // no favourites yet: the empty view's add button opens the resource list
        final GridView grid = (GridView) launcher.findViewById(R.id.gridView);
        // With no favourites the grid adapter still counts one item; after one favourite it counts
        // two, and after deletion one again.
        TestWait.until("favourites loaded", () -> grid.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.empty_view).getVisibility());
        launcher.findViewById(R.id.add_btn).performClick();
        // Robolectric does not start the next screen itself, so the intent the add button fired is
        // taken from the application's shadow and built by hand below.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ResourceListActivity.class.getName(), next.getComponent().getClassName());

        final ResourceListActivity list = Robolectric.buildActivity(ResourceListActivity.class, next).setup().get();
        ResourceFixture.runStartedServices();
        final ListView resources = (ListView) list.findViewById(R.id.resource_list);
        TestWait.until("video resources", () -> resources.getAdapter().getCount() == 1);
        View row = resources.getAdapter().getView(0, null, resources);
        assertEquals("Video site", ((TextView) row.findViewById(R.id.resource_name)).getText().toString());
        // After the click the operate button's text must switch to the "added" string.
        row.findViewById(R.id.resource_operate).performClick();
        assertEquals(list.getString(R.string.resource_added),
                ((TextView) row.findViewById(R.id.resource_operate)).getText().toString());

        // the other category lists book, image and music
        ListView categories = (ListView) list.findViewById(R.id.resource_category_list);
        // Clicking position 1 with its own item id selects the second category. The list reloads
        // through the service, so started services are run again.
        categories.performItemClick(null, 1, categories.getAdapter().getItemId(1));
        ResourceFixture.runStartedServices();
        TestWait.until("other resources", () -> resources.getAdapter().getCount() == 1
                && "Book site".equals(((TextView) resources.getAdapter().getView(0, null, resources)
                        .findViewById(R.id.resource_name)).getText().toString()));

        // back on the launcher the favourite is in the grid; a long press and its delete badge remove it
        TestWait.until("favourite shown", () -> grid.getAdapter().getCount() == 2);
        assertEquals(View.GONE, launcher.findViewById(R.id.empty_view).getVisibility());
        // The long press at position 1 is expected to show the done box; the lines after it check
        // that position 1 holds the favourite.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.done_btn_box).getVisibility());
        View item = grid.getAdapter().getView(1, null, grid);
        assertEquals("Video site", ((TextView) item.findViewById(R.id.text)).getText().toString());
        item.findViewById(R.id.del).performClick();
        TestWait.until("favourite deleted", () -> grid.getAdapter().getCount() == 1);
        // Idling the main looper runs posted updates before the empty view's and done box's
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.empty_view).getVisibility());
        // Deleting the last favourite also hides the done box.
        assertEquals(View.GONE, launcher.findViewById(R.id.done_btn_box).getVisibility());
        assertNotNull(launcher);
    }

    @Test
    public void aRecycledRowShowsTheAddedStateOfItsOwnResource() throws Exception {
        ResourceFixture.seedResources("{\"hot\":[],\"category\":["
                + "{\"id\":21,\"title\":\"First site\",\"desc\":\"Videos\",\"url\":\"http://127.0.0.1/v1\",\"logo_url\":\"\",\"type\":1},"
                + "{\"id\":22,\"title\":\"Second site\",\"desc\":\"Videos\",\"url\":\"http://127.0.0.1/v2\",\"logo_url\":\"\",\"type\":1}]}");
        TestAccounts.signIn("reslaunch2");
        // The list screen is started directly, without the launcher. Both seed entries are type 1,
        // so they show in one list of two.
        final ResourceListActivity list = Robolectric.buildActivity(ResourceListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResourceListActivity.class)).setup().get();
        ResourceFixture.runStartedServices();
        final ListView resources = (ListView) list.findViewById(R.id.resource_list);
        TestWait.until("video resources", () -> resources.getAdapter().getCount() == 2);
        View row = resources.getAdapter().getView(0, null, resources);
        row.findViewById(R.id.resource_operate).performClick();
        assertEquals(list.getString(R.string.resource_added),
                ((TextView) row.findViewById(R.id.resource_operate)).getText().toString());

        // the same row view, recycled for the other resource, shows that one as not added
        View recycled = resources.getAdapter().getView(1, row, resources);
        assertEquals(list.getString(R.string.resource_add),
                ((TextView) recycled.findViewById(R.id.resource_operate)).getText().toString());
    }
}
