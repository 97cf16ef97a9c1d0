/*
 * Checks the feedback form from end to end. It is opened from SettingsActivity, filled through its
 * two EditText fields and sent with the title bar's right button. The test then reads the JSON the
 * test server stored and expects the form to be emptied. A second test leaves the screen before
 * the submit finishes, waits on the feedback fragment's thread pool, and checks that the form is
 * emptied only after the screen is resumed. Fields are found by class with the recursive find
 * helper, so the tests depend on the order in which views appear in the tree.
 */
package com.baidu.netdisk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.baidu.feedback.sdk.android.api.FeedbackFragmen;
import com.baidu.feedback.sdk.android.ui.CommonTitle;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestServer;
import com.baidu.netdisk.testsupport.TestWait;
import com.baidu.netdisk_ss.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Feedback opened from the settings screen and sent to the feedback server. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void feedbackWrittenInTheFormReachesTheServer() throws Exception {
        TestAccounts.signIn("fbsender");
        // The uid is read right after sign-in because the server names each stored feedback file
        // with that uid followed by a dash.
        final String uid = AccountUtils.getInstance().getUid();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_feedback).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), open.getComponent().getClassName());
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, open).setup().get();

        View root = feedback.getWindow().getDecorView();
        // In tree order the first EditText is the content and the second the contact, as the JSON
        // checks below confirm.
        List<View> edits = find(root, EditText.class);
        ((EditText) edits.get(0)).setText("the upload stops at 99%");
        ((EditText) edits.get(1)).setText("fb@example.com");
        ((CommonTitle) find(root, CommonTitle.class).get(0)).getRightButton().performClick();

        // The server keeps each submission as a file in the feedback folder under its data
        // directory.
        final File kept = new File(TestServer.dataDir(), "feedback");
        // list() returns null until the folder exists, so that is checked first; exactly one file
        // for this user is expected.
        TestWait.until("the feedback on the server", () -> kept.list() != null && kept.list(
                (dir, name) -> name.startsWith(uid + "-")).length == 1);
        File sent = kept.listFiles((dir, name) -> name.startsWith(uid + "-"))[0];
        JSONObject json = new JSONObject(new String(Files.readAllBytes(sent.toPath()), "UTF-8"));
        assertEquals("submit", json.getString("action"));
        assertEquals("the upload stops at 99%", json.getString("content"));
        assertEquals("fb@example.com", json.getString("contact"));
        // the form is emptied once the server took it
        TestWait.until("the form to be emptied", () -> ((EditText) edits.get(0)).getText().length() == 0);
        // Idling here lets the main looper finish clearing the form before the contact field is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((EditText) edits.get(1)).getText().length() == 0);
    }

    @Test
    public void submitResultArrivingWhileAwayIsShownOnReturn() throws Exception {
        TestAccounts.signIn("fbaway");
        // The controller is kept so the screen can be paused and resumed around the submit.
        ActivityController<FeedBackActivity> controller = Robolectric.buildActivity(FeedBackActivity.class).setup();
        FeedBackActivity feedback = controller.get();
        View root = feedback.getWindow().getDecorView();
        final List<View> edits = find(root, EditText.class);
        ((EditText) edits.get(0)).setText("the list does not refresh");
        ((CommonTitle) find(root, CommonTitle.class).get(0)).getRightButton().performClick();
        // the user leaves the screen before the server answers
        controller.pause();
        // The fragment's private pool field is read by reflection to learn when the background
        // submit has run; a completed count of 1 means the single submit task is done.
        Field poolField = FeedbackFragmen.class.getDeclaredField("pool");
        poolField.setAccessible(true);
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) poolField.get(
                feedback.getSupportFragmentManager().findFragmentById(R.id.feedbackfragment));
        TestWait.until("the submit to finish", () -> pool.getCompletedTaskCount() == 1);
        // While the screen is paused the result has not been applied, so the content is still in
        // the field.
        assertFalse(((EditText) edits.get(0)).getText().length() == 0);
        // back on the screen the outcome is shown and the form emptied
        controller.resume();
        // Resuming and idling lets the held-back result be shown and the form emptied.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((EditText) edits.get(0)).getText().length());
    }

    /**
     * Collects every view of the given type, the view itself first and then its children
     * depth-first in child order; the list is empty when nothing matches.
     */
    static List<View> find(View view, Class<?> type) {
        List<View> found = new ArrayList<View>();
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
