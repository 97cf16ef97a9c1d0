package com.baidu.netdisk.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk.ui.ResourceFixture;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk_ss.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class Wap2NetdiskActivityViewTest {

    @After
    public void tearDown() {
        // a finished save hands the player manager this test's application; later tests run with their own
        ReflectionHelpers.setField(VideoPlayerPluginManager.getInstance(), "mContext", null);
    }

    /** The owner shares path; returns the share's {uk, shareid} as the server's link info tells them. */
    static String[] share(String ownerBduss, String path) throws Exception {
        // path_list is a URL-encoded JSON array holding one quoted path, for example
        // ["/films/movie.mp4"]. The reply's short link is then looked up for uk and shareid. The
        // array is {uk, shareid, shorturl}, and index 2 is read by the other test.
        JSONObject set = new JSONObject(ResourceFixture.call(ownerBduss, "/share/set?path_list="
                + URLEncoder.encode("[\"" + path + "\"]", "UTF-8")));
        JSONObject info = new JSONObject(ResourceFixture.call(ownerBduss, "/share/shorturlinfo?shorturl="
                + set.getString("shorturl")));
        return new String[] {info.getString("uk"), info.getString("shareid"), set.getString("shorturl")};
    }

    @Test
    public void aSharedFileIsShownAndSavedIntoTheUsersDisk() throws Exception {
        String owner = TestAccounts.signIn("shareowner1");
        ResourceFixture.putOnServer(owner, "/films/movie.mp4", "0123456789");
        String[] ids = share(owner, "/films/movie.mp4");
        String bduss = TestAccounts.signIn("sharereceiver1");

        // uk and shareid come from ids[0] and ids[1]. The path is URI-encoded because it contains
        // slashes.
        Uri link = Uri.parse("video://open?action=save&uk=" + ids[0] + "&shareid=" + ids[1] + "&path="
                + Uri.encode("/films/movie.mp4"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Wap2NetdiskActivityView.class).setData(link);
        final Wap2NetdiskActivityView activity = Robolectric.buildActivity(Wap2NetdiskActivityView.class, intent).setup().get();
        final TextView name = (TextView) activity.findViewById(R.id.fileName);
        final TextView size = (TextView) activity.findViewById(R.id.fileSize);
        assertEquals("movie.mp4", name.getText().toString());
        // The size only arrives after the started services run, so each poll runs them again. The
        // expected text formats 10 bytes, the length of "0123456789".
        TestWait.until("size from the share's file info", () -> {
            ResourceFixture.runStartedServices();
            return activity.getString(R.string.file_size, NetDiskUtils.formatFileSize(10)).equals(size.getText().toString());
        });

        activity.findViewById(R.id.button_select_ok).performClick();
        // The loading box appears as soon as OK is clicked, before any service has run.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_box).getVisibility());
        final File saved = new File(ResourceFixture.serverFiles(bduss), "movie.mp4");
        final TextView done = (TextView) activity.findViewById(R.id.save_done_path_show);
        // Services are run on every poll. The wait ends only when the file exists in the
        // receiver's disk and the done label is visible.
        TestWait.until("copied into the user's disk", () -> {
            ResourceFixture.runStartedServices();
            return saved.isFile() && done.getVisibility() == View.VISIBLE;
        });
        // The file is saved at the root of the receiver's disk, so the label shows "/movie.mp4".
        // Once the save is done, the loading box is hidden.
        assertEquals(activity.getString(R.string.saved_at, "/movie.mp4"), done.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_box).getVisibility());
        // 10 bytes: the copy has the full content that was put on the server.
        assertTrue(saved.length() == 10);
    }
}
