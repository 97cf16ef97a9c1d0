/*
 * Checks that the image tools strip lists the installed image-type tool apps plus a trailing
 * "more" cell, and that tapping a tool shares the previewed picture with that tool. The test
 * serves two apps, installs only one, and registers a send-image activity for it in the shadow
 * package manager so the share has a target. openAppList runs the list screen and the file system
 * service so the app rows are stored in the provider before the fragment is added. The fragment's
 * grid is read only after that.
 */
package com.baidu.netdisk.module.toolbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.util.AppLauncher;
import com.baidu.netdisk_ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The image tools strip of the image preview. */
@RunWith(RobolectricTestRunner.class)
public class ImageToolsFragmentTest {

    /** Installed image tools show with a "more" entry; a tool gets the picture shared to it. */
    @Test
    public void installedToolGetsThePictureShared() throws Exception {
        TestAccounts.signIn("tbx_share");
        // Both apps carry type 1, the type openAppList asks for, and only the first is then
        // installed, so exactly one tool should appear.
        ToolBoxFixture.serve(ToolBoxFixture.app(601, "Filters", "com.example.filters", 1, 0),
                ToolBoxFixture.app(602, "Frames", "com.example.frames", 1, 1));
        ToolBoxFixture.install("com.example.filters");
        ResolveInfo send = new ResolveInfo();
        send.activityInfo = new ActivityInfo();
        send.activityInfo.packageName = "com.example.filters";
        send.activityInfo.name = "com.example.filters.EditActivity";
        Intent sendImage = new Intent(Intent.ACTION_SEND).setType("image/*");
        final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Makes the Filters EditActivity the resolved answer to an image send intent, so the
        // component checked after the click has this package and class.
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(sendImage, send);
        // The app list as the tool box's list screen fetches it.
        openAppList(host);

        final Uri picture = Uri.parse("file:///sdcard/DCIM/p1.jpg");
        final ImageToolsFragment tools = new ImageToolsFragment();
        // what the image preview does with a tool of an original picture
        tools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag of the clicked cell carries the tool's package, so the share goes to the
                // tool that was tapped.
                InstalledToolHolder holder = (InstalledToolHolder) view.getTag();
                AppLauncher.shareImageToApp(host, holder.packageName, picture);
            }
        });
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tools).commit();
        // Running the pending add now creates the fragment's view, so the grid lookup on the next
        // line finds it.
        host.getSupportFragmentManager().executePendingTransactions();
        final GridView grid = (GridView) host.findViewById(R.id.image_tools_grid);
        // passThrottle always returns true and moves the main looper on by 500 ms each poll, so
        // the wait ends only on the count: one installed tool plus the "more" cell makes 2.
        TestWait.until("tools and more", () -> ToolBoxFixture.passThrottle() && grid.getCount() == 2);
        // mToolsCount counts tools only, not the "more" cell.
        assertEquals(1, tools.mToolsCount);
        assertEquals(View.VISIBLE, grid.getVisibility());

        View first = grid.getAdapter().getView(0, null, grid);
        // Fires the listener set above with the first cell, whose tag holds the Filters package.
        grid.performItemClick(first, 0, grid.getItemIdAtPosition(0));
        Intent shared = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.example.filters.EditActivity", shared.getComponent().getClassName());
        assertEquals(picture, shared.getParcelableExtra(Intent.EXTRA_STREAM));
        // The second cell is the "more" entry, which carries appId Integer.MAX_VALUE instead of a
        // served id.
        assertEquals(Integer.MAX_VALUE, ((InstalledToolHolder) grid.getAdapter().getView(1, null, grid).getTag()).appId);
    }

    /**
     * Opens the type-1 list as the tool box does and runs the request its setup sends to the file
     * system service, so the served apps are stored before the fragment reads them.
     */
    private static void openAppList(FragmentActivity from) {
        Intent intent = new Intent(from, StrengthenAppList.class).putExtra(StrengthenAppList.EXTRA_STRENGTHEN_APP_TYPE, 1);
        Robolectric.buildActivity(StrengthenAppList.class, intent).setup();
        ToolBoxFixture.runFileSystemService();
        // Counts the rows stored under the signed-in bduss; 2 means both served apps are stored,
        // installed or not.
        TestWait.until("apps stored", () -> from.getContentResolver().query(
                com.baidu.netdisk.provider.ProviderUris.getStrengthenAppUri(
                        com.baidu.netdisk.account.AccountUtils.getInstance().getBduss()),
                null, null, null, null).getCount() == 2);
    }
}
