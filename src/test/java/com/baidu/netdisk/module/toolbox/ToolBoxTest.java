package com.baidu.netdisk.module.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.ui.widget.IconFolderView;
import com.baidu.netdisk_ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The tools tab and its strengthen app lists. */
@RunWith(RobolectricTestRunner.class)
public class ToolBoxTest {

    /** A type tile opens its list: installed and recommended apps from the server, then the tile shows the installed ones. */
    @Test
    public void typeTileListsInstalledAndRecommendedApps() throws Exception {
        TestAccounts.signIn("tbx_list");
        ToolBoxFixture.serve(ToolBoxFixture.app(101, "PhotoFix", "com.example.photofix", 1, 0),
                ToolBoxFixture.app(102, "PicMagic", "com.example.picmagic", 1, 1),
                ToolBoxFixture.app(201, "DocView", "com.example.docview", 2, 0));
        ToolBoxFixture.install("com.example.photofix");
        ToolBoxFixture.install("com.example.docview");
        ActivityController<ToolBox> box = Robolectric.buildActivity(ToolBox.class).setup();

        box.get().findViewById(R.id.strengthen_type_image).performClick();
        Intent listIntent = shadowOf(box.get()).getNextStartedActivity();
        assertEquals(StrengthenAppList.class.getName(), listIntent.getComponent().getClassName());
        final StrengthenAppList list = Robolectric.buildActivity(StrengthenAppList.class, listIntent).setup().get();
        assertEquals(1, ToolBoxFixture.runFileSystemService());
        final ListView installed = (ListView) list.findViewById(R.id.strengthen_list_installed);
        final ListView recommended = (ListView) list.findViewById(R.id.strengthen_list_not_installed);
        TestWait.until("both lists", () -> installed.getCount() == 1 && recommended.getCount() == 1);
        assertEquals("PhotoFix", text(installed.getAdapter().getView(0, null, installed), R.id.item_strengthen_list_name));
        assertEquals("PicMagic", text(recommended.getAdapter().getView(0, null, recommended), R.id.item_strengthen_list_name));

        final IconFolderView image = (IconFolderView) box.get().findViewById(R.id.strengthen_type_image)
                .findViewById(R.id.strengthen_icons);
        final IconFolderView doc = (IconFolderView) box.get().findViewById(R.id.strengthen_type_doc)
                .findViewById(R.id.strengthen_icons);
        // The box's loader reloads at most every 500 ms: let the main looper's clock pass that.
        TestWait.until("installed icons on the tiles", () -> ToolBoxFixture.passThrottle()
                && image.getIconSize() == 1 && doc.getIconSize() == 1);
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
