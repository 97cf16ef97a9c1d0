/*
 * Robolectric tests for the file tab of MyNetdiskActivity. Each test signs in its own user through
 * FileTabSupport, seeds files under that user's server-side root folder, starts the activity and
 * drives taps, long presses, dialogs, popups and touch gestures. The list fills asynchronously, so
 * every check waits with TestWait.until and calls support.pump() on each poll. Results are checked
 * twice: once as the visible row names and once as the files left on disk under the root. The
 * helpers names, click, longClick and pullDown shift item indexes past the list's header views, so
 * item 0 is always the first file row.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk_ss.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyNetdiskActivityTest {

    /**
     * Builds a fresh row view for each adapter position past the headers and reads its text1
     * label, in adapter order. When the list holds only header rows, the result is empty.
     */
    static java.util.List<String> names(ListView list) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        android.widget.ListAdapter ad = list.getAdapter();
        // The adapter count includes the header views, so with one header and a count of 3 this
        // reads positions 1 and 2.
        for (int i = list.getHeaderViewsCount(); i < ad.getCount(); i++) {
            android.view.View row = ad.getView(i, null, list);
            names.add(((android.widget.TextView) row.findViewById(R.id.text1)).getText().toString());
        }
        return names;
    }

    /**
     * Taps a file row the way a user would, using a real row view and its adapter id. With one
     * header, item 0 becomes position 1. Idling the main looper runs the handlers that the click
     * posted.
     */
    static void click(ListView list, int item) {
        int pos = list.getHeaderViewsCount() + item;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Gives each test its server state; the tests call its pump() inside every wait.
     */
    @Rule
    public final FileTabSupport support = new FileTabSupport();

    @Test
    public void browse() throws Exception {
        String bduss = FileTabSupport.signIn("browseuser");
        File root = FileTabSupport.serverRoot(bduss);
        FileTabSupport.put(root, "docs/a.txt", "hello");
        FileTabSupport.put(root, "b.txt", "b");
        final MyNetdiskActivity a = Robolectric.buildActivity(MyNetdiskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyNetdiskActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).setup().get();
        assertNotNull(a);
        final ListView list = (ListView) a.findViewById(R.id.listview);
        // Waits until the adapter exists and holds at least one row beyond its headers.
        TestWait.until("list", () -> { support.pump(); return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount(); });
        // Folders are listed before files, so item 0 here is "docs".
        click(list, 0);
        TestWait.until("docs", () -> { support.pump(); return names(list).equals(java.util.Arrays.asList("a.txt")); });
        // The back control returns from "docs" to the root listing.
        a.findViewById(R.id.top_title_left_back_layout).performClick();
        TestWait.until("root again", () -> { support.pump(); return names(list).equals(java.util.Arrays.asList("docs", "b.txt")); });
        // "c.txt" is added on the server after the list has loaded, so it can only appear through
        // the pull-down refresh that follows.
        FileTabSupport.put(root, "c.txt", "ccc");
        pullDown(list);
        TestWait.until("refreshed", () -> { support.pump(); return names(list).contains("c.txt"); });
    }

    @Test
    public void theTappedFolderIsTheOneOpened() throws Exception {
        String bduss = FileTabSupport.signIn("tapuser");
        File root = FileTabSupport.serverRoot(bduss);
        FileTabSupport.put(root, "first/one.txt", "1");
        FileTabSupport.put(root, "second/two.txt", "2");
        FileTabSupport.put(root, "c.txt", "c");
        final MyNetdiskActivity a = start();
        final ListView list = (ListView) a.findViewById(R.id.listview);
        TestWait.until("list", () -> { support.pump(); return names(list).size() == 3; });
        String tapped = names(list).get(0);
        int pos = list.getHeaderViewsCount();
        // Passes a null view and uses the position as the id, so the folder that opens must come
        // from the position alone. Each folder holds a single file, so File.list gives exactly one
        // name and its order cannot matter.
        list.performItemClick(null, pos, pos);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final java.util.List<String> inside = java.util.Arrays.asList(new File(root, tapped).list());
        TestWait.until(tapped + " opened", () -> { support.pump(); return names(list).equals(inside); });
    }

    @Test
    public void createFolder() throws Exception {
        String bduss = FileTabSupport.signIn("createuser");
        File root = FileTabSupport.serverRoot(bduss);
        FileTabSupport.put(root, "b.txt", "b");
        final MyNetdiskActivity a = start();
        final ListView list = (ListView) a.findViewById(R.id.listview);
        TestWait.until("list", () -> { support.pump(); return names(list).contains("b.txt"); });
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        com.baidu.netdisk.ui.widget.EditLoadingDialog dialog = openNewFolderDialog(a);
        dialog.getEditText().setText("photos");
        dialog.getRightBtn().performClick();
        TestWait.until("folder shown", () -> { support.pump(); return names(list).contains("photos"); });
        assertTrue(new File(root, "photos").isDirectory());
    }

    @Test
    public void rename() throws Exception {
        String bduss = FileTabSupport.signIn("renameuser");
        File root = FileTabSupport.serverRoot(bduss);
        FileTabSupport.put(root, "notes.txt", "n");
        FileTabSupport.put(root, "Projects/p.txt", "p");
        final MyNetdiskActivity a = start();
        final ListView list = (ListView) a.findViewById(R.id.listview);
        TestWait.until("list", () -> { support.pump(); return names(list).contains("notes.txt"); });
        // Item 1 is "notes.txt", after the folder "Projects". The dialog offers the name without
        // its extension, and the extension is added back to the result: "diary" becomes
        // "diary.txt".
        renameRow(a, list, 1, "notes", "diary");
        TestWait.until("renamed", () -> { support.pump(); return names(list).equals(java.util.Arrays.asList("Projects", "diary.txt")); });
        // the second rename acts on its own row alone
        renameRow(a, list, 0, "Projects", "Work");
        // Renaming a folder keeps its contents, as the later check on "Work/p.txt" shows.
        TestWait.until("renamed again", () -> { support.pump(); return names(list).equals(java.util.Arrays.asList("Work", "diary.txt")); });
        assertTrue(new File(root, "diary.txt").isFile());
        assertTrue(new File(root, "Work/p.txt").isFile());
        assertTrue(!new File(root, "notes.txt").exists() && !new File(root, "Projects").exists());
    }

    @Test
    public void renameOffersTheNameWithoutOnlyItsLastExtension() throws Exception {
        String bduss = FileTabSupport.signIn("renameextuser");
        File root = FileTabSupport.serverRoot(bduss);
        // From "notes.txt.txt" the dialog offers "notes.txt". Entering "diary" gives "diary.txt",
        // so only the last extension is removed and then appended again.
        FileTabSupport.put(root, "notes.txt.txt", "n");
        final MyNetdiskActivity a = start();
        final ListView list = (ListView) a.findViewById(R.id.listview);
        TestWait.until("list", () -> { support.pump(); return names(list).contains("notes.txt.txt"); });
        renameRow(a, list, 0, "notes.txt", "diary");
        TestWait.until("renamed", () -> { support.pump(); return names(list).equals(java.util.Arrays.asList("diary.txt")); });
    }

    /**
     * A long press puts the list into selection with that row checked, and the rename button opens
     * an EditLoadingDialog. The prefilled text must equal oldName before it is replaced and
     * confirmed. Nothing here waits for the result, so each caller waits itself.
     */
    private static void renameRow(MyNetdiskActivity a, ListView list, int item, String oldName, String newName) {
        longClick(list, item);
        a.findViewById(R.id.btn_to_rename).performClick();
        com.baidu.netdisk.ui.widget.EditLoadingDialog dialog =
                (com.baidu.netdisk.ui.widget.EditLoadingDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(oldName, dialog.getEditText().getText().toString());
        dialog.getEditText().setText(newName);
        dialog.getRightBtn().performClick();
    }

    @Test
    public void deleteSeveral() throws Exception {
        String bduss = FileTabSupport.signIn("deleteuser");
        File root = FileTabSupport.serverRoot(bduss);
        FileTabSupport.put(root, "old/x.txt", "x");
        FileTabSupport.put(root, "a.txt", "aa");
        FileTabSupport.put(root, "keep.txt", "k");
        FileTabSupport.put(root, "b.txt", "bbb");
        final MyNetdiskActivity a = start();
        final ListView list = (ListView) a.findViewById(R.id.listview);
        TestWait.until("list", () -> { support.pump(); return names(list).size() == 4; });
        // The default rule puts folders first and then files by size, largest first: b.txt has 3
        // bytes, a.txt 2 and keep.txt 1.
        assertEquals(java.util.Arrays.asList("old", "b.txt", "a.txt", "keep.txt"), names(list));
        // Long-pressing item 1 checks "b.txt" alone; the delete button then asks for confirmation,
        // which OK accepts.
        longClick(list, 1);
        a.findViewById(R.id.btn_to_delete).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        TestWait.until("one deleted", () -> { support.pump(); return names(list).equals(java.util.Arrays.asList("old", "a.txt", "keep.txt")); });
        assertTrue(!new File(root, "b.txt").exists());
        // the next choice starts with nothing checked
        longClick(list, 0);
        // In selection mode a tap toggles a row rather than opening it. "old" and "a.txt" end up
        // checked, and "keep.txt" must survive the delete.
        click(list, 1);
        a.findViewById(R.id.btn_to_delete).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        TestWait.until("deleted", () -> { support.pump(); return names(list).equals(java.util.Arrays.asList("keep.txt")); });
        assertTrue(!new File(root, "old").exists());
        assertTrue(!new File(root, "a.txt").exists());
        assertTrue(new File(root, "keep.txt").exists());
    }

    @Test
    public void moveToPickedFolder() throws Exception {
        String bduss = FileTabSupport.signIn("moveuser");
        File root = FileTabSupport.serverRoot(bduss);
        new File(root, "dest").mkdirs();
        FileTabSupport.put(root, "m.txt", "m");
        final MyNetdiskActivity a = start();
        final ListView list = (ListView) a.findViewById(R.id.listview);
        // Rethrows a failed wait with the names the list actually showed, so the failure message
        // explains itself.
        try {
            TestWait.until("list", () -> { support.pump(); return names(list).equals(java.util.Arrays.asList("dest", "m.txt")); });
        } catch (AssertionError e) {
            throw new AssertionError("list shows " + names(list), e);
        }
        longClick(list, 1);
        a.findViewById(R.id.btn_to_move).performClick();
        // The move button starts the folder picker for a result; the picker is then built from
        // that same intent.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        final com.baidu.netdisk.pickfile.SelectFolderActivity select =
                Robolectric.buildActivity(com.baidu.netdisk.pickfile.SelectFolderActivity.class, pick).setup().get();
        final ListView folders = (ListView) select.findViewById(android.R.id.list);
        // "dest" is the only folder, so the picker must list exactly one row.
        TestWait.until("folders", () -> { support.pump(); return folders.getAdapter() != null && folders.getAdapter().getCount() == 1; });
        folders.performItemClick(null, 0, folders.getAdapter().getItemId(0));
        select.findViewById(R.id.button_select).performClick();
        // The picker reports the chosen folder as the server path "/dest". That result intent is
        // then handed back to the file tab with RESULT_OK.
        assertEquals("/dest", shadowOf(select).getResultIntent().getStringExtra("SELECT_PATH"));
        shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(select).getResultIntent());
        TestWait.until("moved", () -> { support.pump(); return names(list).equals(java.util.Arrays.asList("dest")); });
        assertTrue(new File(root, "dest/m.txt").isFile());
        assertTrue(!new File(root, "m.txt").exists());
    }

    @Test
    public void shareLinkBySms() throws Exception {
        String bduss = FileTabSupport.signIn("shareuser");
        File root = FileTabSupport.serverRoot(bduss);
        FileTabSupport.put(root, "trip.jpg", "jpg");
        final MyNetdiskActivity a = start();
        final ListView list = (ListView) a.findViewById(R.id.listview);
        TestWait.until("list", () -> { support.pump(); return names(list).contains("trip.jpg"); });
        longClick(list, 0);
        a.findViewById(R.id.btn_to_share).performClick();
        // The share button opens a popup whose type_listview lists the ways to share; choice 0
        // leads to the SMS intent.
        ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.type_listview);
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, choices.getAdapter().getItemId(0));
        final org.robolectric.shadows.ShadowActivity shadow = shadowOf(a);
        final Intent[] sent = new Intent[1];
        // Polls the started activities until an ACTION_SENDTO intent appears. The one-element
        // array lets the lambda hand that intent back out, because a lambda cannot assign a local
        // variable.
        TestWait.until("sms app started", () -> { support.pump(); sent[0] = shadow.getNextStartedActivity();
            return sent[0] != null && Intent.ACTION_SENDTO.equals(sent[0].getAction()); });
        String body = sent[0].getStringExtra("sms_body");
        // The body must start with a fixed text that carries the file name, and it must contain a
        // share link under the test server's base URL followed by "/s/".
        assertTrue(body, body.startsWith("\u6211\u5206\u4eab\u4e86trip.jpg\uff0c") && body.contains(com.baidu.netdisk.testsupport.TestServer.baseUrl() + "/s/"));
        // The server keeps its state in state.json, beside the user's root folder; the new share
        // must be recorded under "shares".
        String state = new String(java.nio.file.Files.readAllBytes(new File(root.getParentFile(), "state.json").toPath()), "UTF-8");
        assertTrue(state, new org.json.JSONObject(state).getJSONObject("shares").toString().contains("trip.jpg"));
    }

    @Test
    public void videoTappedInstallsThePlayerFromItsUpdateServerThenPlays() throws Exception {
        String bduss = FileTabSupport.signIn("videouser");
        FileTabSupport.put(FileTabSupport.serverRoot(bduss), "clip.mp4", "not really a video");
        com.baidu.netdisk.util.VideoPluginFixture.sdCard(true, 1L << 30);
        com.baidu.netdisk.util.openfile.OpenFileHelper.getInstance().resetViewerState();
        final com.baidu.netdisk.util.VideoPlayerPluginManager plugin = com.baidu.netdisk.util.VideoPlayerPluginManager.getInstance();
        final android.app.Application app = RuntimeEnvironment.getApplication();
        final ListView list = (ListView) start().findViewById(R.id.listview);
        TestWait.until("list", () -> { support.pump(); return names(list).contains("clip.mp4"); });

        // no player yet: the tap opens the install screen, whose button fetches the player
        click(list, 0);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(com.baidu.netdisk.plugin.videoplayer.InstallVideoPlayerPluginActivity.class.getName(),
                install.getComponent().getClassName());
        Robolectric.buildActivity(com.baidu.netdisk.plugin.videoplayer.InstallVideoPlayerPluginActivity.class, install)
                .setup().get().findViewById(R.id.install_video_plugin_button).performClick();
        // This wait does not pump the server; it only polls the plugin manager until installing
        // has ended and the plugin reports as installed.
        TestWait.until("player installed", () -> !plugin.isInstalling() && plugin.isPluginInstalled(app));
        // The installed player must carry the version that the test server offers.
        assertEquals(com.baidu.netdisk.testsupport.TestServer.get().playerVersion(), plugin.getInstalledVersion(app));

        // the same tap now plays the video
        click(list, 0);
        Intent started;
        // Other activities, such as the install screen, can still be queued, so started activities
        // are skipped until the video player appears.
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (!com.baidu.netdisk.plugin.videoplayer.VideoPlayerActivity.class.getName()
                .equals(started.getComponent().getClassName()));
        // The player receives the file's server path, not a local file.
        assertEquals(java.util.Arrays.asList("/clip.mp4"),
                started.getStringArrayListExtra("com.baidu.netdisk.plugin.videoplayer.EXTRA_PATHS"));
    }

    @Test
    public void sortRuleAndGridForImages() throws Exception {
        String bduss = FileTabSupport.signIn("sortuser");
        File root = FileTabSupport.serverRoot(bduss);
        new File(root, "d").mkdirs();
        FileTabSupport.put(root, "a.jpg", "aaa");
        FileTabSupport.put(root, "b.png", "b");
        FileTabSupport.put(root, "z.txt", "zzzzz");
        final MyNetdiskActivity a = start();
        final ListView list = (ListView) a.findViewById(R.id.listview);
        TestWait.until("list", () -> { support.pump(); return names(list).size() == 4; });
        // the rule stored first (0) is by size, folders first
        assertEquals(java.util.Arrays.asList("d", "z.txt", "a.jpg", "b.png"), names(list));

        // The sort button lives in a list header, which is why it is found through the list.
        list.findViewById(R.id.main_listview_search_rank).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView rules = (ListView) dialog.findViewById(R.id.list_content);
        // Rule 1 sorts by name, with folders still first, and it is stored as "sort_rule" = 1.
        rules.performItemClick(null, 1, 1);
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(1, com.baidu.netdisk.util.config.ConfigStore2.getInt("sort_rule"));
        TestWait.until("by name", () -> { support.pump();
            return names(list).equals(java.util.Arrays.asList("d", "a.jpg", "b.png", "z.txt")); });

        // The title opens the category popup, and category 1 switches to the image grid. The grid
        // shows only a.jpg and b.png, so its count is 2, and the list is hidden.
        a.findViewById(R.id.top_title_left_layout).performClick();
        ListView categories = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.type_listview);
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 1);
        final android.widget.AbsListView grid = ((com.baidu.netdisk.module.pullrefresh.PullToRefreshGridView)
                a.findViewById(R.id.image_gridview)).getRefreshableView();
        TestWait.until("image grid", () -> { support.pump(); return grid.getAdapter() != null && grid.getAdapter().getCount() == 2; });
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.image_gridview).getVisibility());
        assertEquals(android.view.View.GONE, list.getVisibility());
    }

    @Test
    public void folderNameRules() throws Exception {
        String bduss = FileTabSupport.signIn("nameuser");
        final File root = FileTabSupport.serverRoot(bduss);
        FileTabSupport.put(root, "b.txt", "b");
        final MyNetdiskActivity a = start();
        final ListView list = (ListView) a.findViewById(R.id.listview);
        TestWait.until("list", () -> { support.pump(); return names(list).contains("b.txt"); });
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        String refused = a.getString(R.string.create_folder_not_valid);
        // The refused names contain a colon, start with a dot, contain a slash, or are blank. Each
        // must raise the create_folder_not_valid alert, and the name is passed as the assertion
        // message so a failure shows which one got through.
        for (String bad : new String[] {"a:b", ".hidden", "x/y", "   "}) {
            com.baidu.netdisk.ui.widget.EditLoadingDialog dialog = openNewFolderDialog(a);
            dialog.getEditText().setText(bad);
            dialog.getRightBtn().performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            android.app.AlertDialog error = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(bad, refused, shadowOf(error).getMessage().toString());
            error.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            dialog.dismiss();
        }
        // None of the refused names may have created anything on the server.
        assertEquals(java.util.Arrays.asList("b.txt"), java.util.Arrays.asList(root.list()));
        // an empty name takes the default name
        com.baidu.netdisk.ui.widget.EditLoadingDialog dialog = openNewFolderDialog(a);
        dialog.getEditText().setText("");
        dialog.getRightBtn().performClick();
        // An empty entry creates a folder named after the new_folder string.
        final String defaultName = a.getString(R.string.new_folder);
        TestWait.until("default folder", () -> { support.pump(); return new File(root, defaultName).isDirectory()
                && names(list).contains(defaultName); });
    }

    @Test
    public void aNameErrorIsShownAgainAfterTheLastOneWasCancelled() throws Exception {
        String bduss = FileTabSupport.signIn("nameerroruser");
        FileTabSupport.put(FileTabSupport.serverRoot(bduss), "b.txt", "b");
        final MyNetdiskActivity a = start();
        final ListView list = (ListView) a.findViewById(R.id.listview);
        TestWait.until("list", () -> { support.pump(); return names(list).contains("b.txt"); });
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        android.app.AlertDialog first = null;
        // Loops twice. On the first round "first" is null; on the second round the error must be a
        // new dialog that is showing again. Closing each error with cancel rather than OK checks
        // that a cancelled error does not stop the next one from being shown.
        for (int i = 0; i < 2; i++) {
            com.baidu.netdisk.ui.widget.EditLoadingDialog dialog = openNewFolderDialog(a);
            dialog.getEditText().setText("a:b");
            dialog.getRightBtn().performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            android.app.AlertDialog error = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(error != first && error.isShowing());
            // a tap outside the error dialog
            error.cancel();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            dialog.dismiss();
            first = error;
        }
    }

    @Test
    public void folderNameCutToTheByteLimit() throws Exception {
        String bduss = FileTabSupport.signIn("limituser");
        FileTabSupport.put(FileTabSupport.serverRoot(bduss), "b.txt", "b");
        final MyNetdiskActivity a = start();
        final ListView list = (ListView) a.findViewById(R.id.listview);
        TestWait.until("list", () -> { support.pump(); return names(list).contains("b.txt"); });
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        android.widget.EditText name = openNewFolderDialog(a).getEditText();
        // 39 letters and an emoji make 43 bytes against the limit of 40: the emoji goes as a whole
        String letters = "abcdefghijklmnopqrstuvwxyzabcdefghijklm";
        // In UTF-8 the 39 letters take one byte each and the emoji takes four.
        name.setText(letters + "\uD83D\uDE00");
        assertEquals(letters, name.getText().toString());
        // part of a longer text (14 chars of 3 bytes) keeps the 13 chars that fit
        name.setText("");
        String han = "\u4f60\u4f60\u4f60\u4f60\u4f60\u4f60\u4f60\u4f60\u4f60\u4f60\u4f60\u4f60\u4f60";
        // append(text, 2, 16) inserts characters 2 to 15 of the text, with the end index
        // exclusive. That skips the two dashes and gives 14 han characters: 42 bytes cut to 13
        // characters, which is 39 bytes.
        name.getText().append("--" + han + "\u4f60", 2, 16);
        assertEquals(han, name.getText().toString());
        // the too-long error that the cut input raised is closed
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void cancelledPullHidesTheHeader() throws Exception {
        String bduss = FileTabSupport.signIn("canceluser");
        FileTabSupport.put(FileTabSupport.serverRoot(bduss), "b.txt", "b");
        final MyNetdiskActivity a = start();
        final ListView list = (ListView) a.findViewById(R.id.listview);
        TestWait.until("list", () -> { support.pump(); return names(list).contains("b.txt"); });
        // Adapter position 0 is the pull header; its top padding at rest is the hidden offset.
        android.view.View header = list.getAdapter().getView(0, null, list);
        int hidden = header.getPaddingTop();
        long t = android.os.SystemClock.uptimeMillis();
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 10, 150, 0));
        // Moving the finger down from y=10 to 150 and then to 400 without lifting it pulls the
        // header into view, which shows as a larger top padding.
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 10, 400, 0));
        assertTrue(header.getPaddingTop() > hidden);
        // a parent takes the gesture over: the list gets a cancel instead of an up
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_CANCEL, 10, 400, 0));
        // The cancel must put the header back to its hidden padding.
        assertEquals(hidden, header.getPaddingTop());
    }

    /**
     * Opens the upload dialog from the right-hand title button. Grid item 5 leads to the
     * new-folder EditLoadingDialog, which is read as the latest dialog once the main looper has
     * run the posted work.
     */
    private com.baidu.netdisk.ui.widget.EditLoadingDialog openNewFolderDialog(MyNetdiskActivity a) {
        a.findViewById(R.id.top_title_right_layout).performClick();
        android.widget.GridView types = (android.widget.GridView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(R.id.upload_gridview);
        types.performItemClick(null, 5, 5);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (com.baidu.netdisk.ui.widget.EditLoadingDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /**
     * Calls the long-click listener directly with a null view, at position header count + item,
     * and then runs the posted work.
     */
    static void longClick(ListView list, int item) {
        int pos = list.getHeaderViewsCount() + item;
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, list.getAdapter().getItemId(pos));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Builds the file tab with FLAG_ACTIVITY_SINGLE_TOP, as browse does, and takes it through
     * setup before returning it.
     */
    private MyNetdiskActivity start() {
        return Robolectric.buildActivity(MyNetdiskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyNetdiskActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).setup().get();
    }

    /**
     * Performs the same down-and-move gesture as cancelledPullHidesTheHeader but ends it with an
     * up, so the pull is released and a refresh can start. The main looper is idled afterwards to
     * run what the release posted.
     */
    static void pullDown(ListView list) {
        long t = android.os.SystemClock.uptimeMillis();
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 10, 150, 0));
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_UP, 10, 400, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
