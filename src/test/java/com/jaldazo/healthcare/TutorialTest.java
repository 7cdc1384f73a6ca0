/*
 * Checks the tutorial flow for the tapping task. From Main, the tapping item opens the tutorial
 * with its page texts and videos as extras, and the side menu hides the page's video while open.
 * Walking every page ends with RESULT_OK, the task id and the TAPPING_TEST preference set, after
 * which Main opens the lobby. The lobby's help button opens the same tutorial marked as coming
 * from the task, and that tutorial returns no task id.
 */
package com.jaldazo.healthcare;

import static com.jaldazo.healthcare.AppDriver.next;
import static com.jaldazo.healthcare.AppDriver.nextIntent;
import static com.jaldazo.healthcare.AppDriver.openMenu;
import static com.jaldazo.healthcare.AppDriver.returnResult;
import static com.jaldazo.healthcare.AppDriver.settle;
import static com.jaldazo.healthcare.AppDriver.startAtMain;
import static com.jaldazo.healthcare.AppDriver.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import backend.BackendServer;
import com.jaldazo.healthcare.ui.TaskId;
import com.jaldazo.healthcare.ui.activity.MainActivity;
import com.jaldazo.healthcare.ui.activity.TutorialActivity;
import com.jaldazo.healthcare.ui.activity.tasks.TappingLobbyActivity;
import com.jaldazo.healthcare.ui.adapter.GenericFragmentsAdapter;
import com.jaldazo.healthcare.utils.ALSUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private static final String PHONE = "15551234567";

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        server.addPatient(PHONE, "secret1", "Dana");
        // A questionnaire submitted now is reported by lastSubmitted with count 1 and the current
        // date.
        server.addTaskSubmission(PHONE, "QUESTIONNAIRE", System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Walks the tutorial's pages with "next", checking each page's text and dot, and leaves with "let's go". */
    private static void walk(TutorialActivity tutorial, String[] texts) {
        ViewPager pager = tutorial.findViewById(R.id.ATC_pager);
        RadioGroup dots = tutorial.findViewById(R.id.ATC_dots);
        TextView next = tutorial.findViewById(R.id.ATC_next);
        for (int page = 0; page < texts.length; page++) {
            // Lets the previous click's page change run before the checks.
            ShadowLooper.idleMainLooper();
            assertEquals(page, pager.getCurrentItem());
            // The dot at the same index as the page must be the checked radio button.
            assertEquals(dots.getChildAt(page).getId(), dots.getCheckedRadioButtonId());
            View shown = ((GenericFragmentsAdapter) pager.getAdapter()).getItem(page).getView();
            // Expected text goes through the same fromHtml conversion, so markup in the array does
            // not make the comparison fail.
            assertEquals(ALSUtilities.fromHtml(texts[page]).toString(), text(shown, R.id.TCF_text));
            // Only the last page's button reads lets_go. With three texts, pages 0 and 1 show next
            // and page 2 shows lets_go.
            assertEquals(tutorial.getString(page == texts.length - 1 ? R.string.lets_go : R.string.next),
                    next.getText().toString());
            next.performClick();
        }
        // The click on the last page finishes the tutorial with RESULT_OK.
        assertTrue(tutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
    }

    @Test
    public void tutorialFromMainWalksItsPagesThenItsTaskOpensAndItsHelpReturnsThere() {
        MainActivity main = startAtMain(PHONE, "secret1");

        main.findViewById(R.id.AM_tapping).performClick();
        Intent opened = nextIntent();
        assertEquals(TutorialActivity.class.getName(), opened.getComponent().getClassName());
        String[] texts = main.getResources().getStringArray(R.array.tutorial_finger);
        assertArrayEquals(texts, opened.getStringArrayExtra("text"));
        // Two video resources are passed alongside the texts.
        assertArrayEquals(new int[]{R.raw.finger_1, R.raw.finger_2}, opened.getIntArrayExtra("video_resource_id"));
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, opened).setup().get();
        assertEquals(View.GONE, tutorial.findViewById(R.id.GBD_3).getVisibility());

        // the side menu opens over pages whose video is not set yet
        openMenu(tutorial);
        View video = ((ViewGroup) tutorial.findViewById(R.id.TCF_video_view)).getChildAt(0);
        // The first page's video is hidden while the drawer is open.
        assertEquals(View.INVISIBLE, video.getVisibility());
        // Back closes the drawer instead of finishing the activity, as the isFinishing check below
        // confirms.
        tutorial.onBackPressed();
        DrawerLayout drawer = tutorial.findViewById(R.id.drawer_layout);
        // Waits until the drawer is fully closed before checking that the video is shown again.
        settle(tutorial, () -> !drawer.isDrawerVisible(GravityCompat.START));
        assertEquals(View.VISIBLE, video.getVisibility());
        assertFalse(tutorial.isFinishing());

        walk(tutorial, texts);
        Intent result = shadowOf(tutorial).getResultIntent();
        assertEquals(TaskId.TAPPING_TEST, result.getSerializableExtra("TASK_ID"));
        // Walking the tutorial stores the flag that later lets the tapping item open the lobby
        // directly.
        assertTrue(AppDriver.prefs().getBooleanSharedPreference("TAPPING_TEST", false));

        returnResult(tutorial, main);
        // Given the tutorial's result, Main starts the tapping lobby.
        TappingLobbyActivity lobby = next(TappingLobbyActivity.class);

        lobby.findViewById(R.id.LH_help).performClick();
        Intent help = nextIntent();
        assertTrue(help.getBooleanExtra("from task", false));
        TutorialActivity fromTask = Robolectric.buildActivity(TutorialActivity.class, help).setup().get();
        walk(fromTask, texts);
        // Opened from the task, the tutorial returns no task id, so nothing new is opened on
        // return.
        assertFalse(shadowOf(fromTask).getResultIntent().hasExtra("TASK_ID"));
    }
}
