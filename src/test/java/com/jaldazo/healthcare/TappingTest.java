/*
 * Drives the finger-tapping task end to end under Robolectric against an in-memory backend. Each
 * test logs in to Main, opens the lobby, picks a subtask and taps its video with scripted press
 * and release times by advancing the main looper. It then reads the JSON the app posted to the
 * server. The helpers share the server and main fields set up before each test. On the task
 * screen, tap, videoEnds and pressNext act on whichever page is current, in that order. The
 * asserted durations equal the idle times passed in, because the looper's clock is the one the
 * taps are timed on.
 */
package com.jaldazo.healthcare;

import static com.jaldazo.healthcare.AppDriver.clickInDialog;
import static com.jaldazo.healthcare.AppDriver.dialogText;
import static com.jaldazo.healthcare.AppDriver.next;
import static com.jaldazo.healthcare.AppDriver.nextIntent;
import static com.jaldazo.healthcare.AppDriver.returnResult;
import static com.jaldazo.healthcare.AppDriver.text;
import static com.jaldazo.healthcare.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import backend.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaldazo.healthcare.ui.activity.MainActivity;
import com.jaldazo.healthcare.ui.activity.tasks.TappingLobbyActivity;
import com.jaldazo.healthcare.ui.activity.tasks.TappingTaskActivity;
import com.jaldazo.healthcare.ui.fragment.TappingFragment;
import com.jaldazo.healthcare.utils.view.SwipeManagedViewPager.TappingBy;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * The finger-tapping task from Main. The taps are timed on the host's clock: the page that reads
 * System.currentTimeMillis is instrumented (robolectric.properties) so that it reads
 * Robolectric's clock, and the display's frames are paused so that a touch does not move that
 * clock on.
 */
@RunWith(RobolectricTestRunner.class)
public class TappingTest {

    /**
     * Already digits only, so it matches the server's normalised key when submissions are looked
     * up.
     */
    private static final String PHONE = "15551234567";

    private BackendServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // The same phone and password are used by startAtMain below to log in.
        server.addPatient(PHONE, "secret1", "Dana");
        // The subtasks are enum constants whose progress outlives a test.
        for (TappingBy by : TappingBy.values()) {
            by.setJustCompleted(false);
            by.resetTapping();
        }
        // TutorialTest shows that walking the tutorial sets this same flag. With it preset, the
        // tapping item on Main opens the lobby directly instead of the tutorial.
        AppDriver.prefs().putBooleanSharedPreference("TAPPING_TEST", true);
        main = AppDriver.startAtMain(PHONE, "secret1");
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // Stops the HTTP server and its thread pool, so each test gets a fresh server with empty
        // state.
        server.stop();
    }

    private TappingLobbyActivity openLobby() {
        main.findViewById(R.id.AM_tapping).performClick();
        return next(TappingLobbyActivity.class);
    }

    /** Chooses a subtask in the lobby and lets the task screen show its first frame. */
    private static TappingTaskActivity openSubtask(TappingLobbyActivity lobby, int subtaskId) {
        lobby.findViewById(subtaskId).performClick();
        TappingTaskActivity task = next(TappingTaskActivity.class);
        idle(100);
        return task;
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static void touch(View view, int action) {
        // Down time and event time are both the current uptime, at point (5,5) inside the view.
        // The looper is not advanced inside this call, so a press lasts exactly what the caller
        // idles.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    private static TappingFragment page(TappingTaskActivity task) {
        // A fragment is matched by its TappingBy ordinal against the pager's current item, so the
        // pager must hold the pages in the enum's order.
        int current = ((ViewPager) task.findViewById(R.id.ATT_pager)).getCurrentItem();
        for (Fragment fragment : task.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TappingFragment
                    && ((TappingFragment) fragment).getType().ordinal() == current) {
                return (TappingFragment) fragment;
            }
        }
        // Reached when the current page's fragment is not among the manager's fragments, for
        // example before it has been attached.
        throw new AssertionError("no page " + current);
    }

    private static View video(TappingTaskActivity task) {
        return page(task).getView().findViewById(R.id.FT_video);
    }

    /** Taps the current page's video: each tap is pressed pressMs, then released for gapMs. */
    private static void tap(TappingTaskActivity task, long pressMs, long gapMs, int times) {
        // For example, tap(task, 100, 200, 3) holds each press for 100 ms and each release for 200
        // ms. The app then reports tapOnDuration 100 for all three taps, and tapOffDuration 0 for
        // the first tap and 200 for the second and third. The trailing 200 ms gap belongs to no
        // tap.
        View video = video(task);
        for (int i = 0; i < times; i++) {
            touch(video, MotionEvent.ACTION_DOWN);
            idle(pressMs);
            touch(video, MotionEvent.ACTION_UP);
            idle(gapMs);
        }
    }

    /** Ten seconds after the first tap the video runs on by itself; the host tells its end. */
    private static void videoEnds(TappingTaskActivity task) {
        VideoView video = (VideoView) video(task);
        // 12 s of looper time is more than the ten seconds after the first tap, so by now the
        // video must be playing without further touches.
        idle(12000);
        assertTrue(video.isPlaying());
        // Completion is delivered by calling the app's listener through the shadow, with no
        // MediaPlayer argument.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
    }

    private static void pressNext(TappingTaskActivity task) {
        View next = task.findViewById(R.id.LPN_next);
        // A raw down/up pair with no idle between them, so pressing next takes no time on the tap
        // clock.
        touch(next, MotionEvent.ACTION_DOWN);
        touch(next, MotionEvent.ACTION_UP);
    }

    /**
     * ind is 1-based. The first tap always has an off duration of 0, because no release precedes
     * it.
     */
    private static void assertResult(JsonObject result, String name, long pressMs, long gapMs, int times) {
        assertEquals(name, result.get("tappingName").getAsString());
        assertEquals(times, result.get("tappingCount").getAsInt());
        JsonArray durations = result.getAsJsonArray("tappingDurations");
        assertEquals(times, durations.size());
        for (int i = 0; i < times; i++) {
            JsonObject tap = durations.get(i).getAsJsonObject();
            assertEquals(i + 1, tap.get("ind").getAsLong());
            assertEquals(pressMs, tap.get("tapOnDuration").getAsLong());
            assertEquals(i == 0 ? 0 : gapMs, tap.get("tapOffDuration").getAsLong());
        }
    }

    private JsonObject sentResult(String name) {
        List<BackendServer.Submission> sent = server.submissions(PHONE, "tappingTests");
        // Exactly one tappingTests post is expected, so all subtasks' results must travel together
        // in that single body.
        assertEquals(1, sent.size());
        JsonArray results = sent.get(0).json.getAsJsonObject().getAsJsonArray("tappingResults");
        for (JsonElement result : results) {
            if (name.equals(result.getAsJsonObject().get("tappingName").getAsString())) {
                return result.getAsJsonObject();
            }
        }
        throw new AssertionError("no result " + name);
    }

    private void waitForDoneDialogAndClose(Activity activity) {
        String done = activity.getString(R.string.done);
        // Waits through AppDriver's waitUntil for the done dialog, whose action line must name the
        // tapping tests before it is closed.
        waitUntil(20, () -> done.equals(dialogText(R.id.DS_title)));
        assertEquals(activity.getString(R.string.tapping_tests), dialogText(R.id.DS_action));
        clickInDialog(R.id.DS_close);
    }

    private static void assertAtPageWithReminder(TappingTaskActivity task, TappingBy expected) {
        assertEquals(expected, page(task).getType());
        int index = expected.ordinal();
        // The reminder's title and text are taken from the resource arrays at the same ordinal as
        // the page. For example, RIGHT_NAIL is index 1 in both arrays.
        assertEquals(task.getString(TappingBy.TITLE_RESOURCES[index]), dialogText(R.id.DS_title));
        assertEquals(task.getString(TappingBy.CONTENT_RESOURCES[index]), dialogText(R.id.DS_action));
    }

    private static int doneMark(Activity activity, int itemId, int markId) {
        // Looks up the mark inside the given item's view, so the same mark id can be used on
        // several items.
        return activity.findViewById(itemId).findViewById(markId).getVisibility();
    }

    @Test
    public void fourSubtasksTappedAndFinishedReachTheServerAndMainShowsTheTaskDone() {
        TappingLobbyActivity lobby = openLobby();
        TappingTaskActivity task = openSubtask(lobby, R.id.ATPL_right_finger);

        tap(task, 100, 200, 3);
        VideoView video = (VideoView) video(task);
        // The video is still playing right after the third tap's 200 ms gap (900 ms after the
        // first press), and has stopped 100 ms later.
        assertTrue(video.isPlaying());
        idle(100);
        assertFalse(video.isPlaying());
        videoEnds(task);
        // The well-done view appears once the video's completion has been delivered.
        assertEquals(View.VISIBLE, page(task).getView().findViewById(R.id.FT_well_done).getVisibility());
        pressNext(task);
        // Next moves on to the following subtask in enum order and shows its reminder.
        assertAtPageWithReminder(task, TappingBy.RIGHT_NAIL);

        // Moving past a subtask never started counts a refusal, stored under the task's name and
        // the subtask's ordinal.
        pressNext(task);
        assertAtPageWithReminder(task, TappingBy.LEFT_FINGER);
        // RIGHT_NAIL has ordinal 1, so its refusal count is stored under TAPPING_TEST1 and is now
        // 1.
        assertEquals(1, AppDriver.prefs().getIntSharedPreference("TAPPING_TEST1", 0));

        tap(task, 80, 150, 4);
        videoEnds(task);
        pressNext(task);
        assertAtPageWithReminder(task, TappingBy.LEFT_NAIL);
        tap(task, 60, 300, 2);
        videoEnds(task);

        // Next goes round to the one subtask still incomplete, passing the completed right finger.
        pressNext(task);
        assertAtPageWithReminder(task, TappingBy.RIGHT_NAIL);
        // On the last open subtask the next button reads finish instead of next.
        assertEquals(task.getString(R.string.finish), text(task, R.id.LPN_text));
        tap(task, 120, 250, 5);
        videoEnds(task);
        pressNext(task);

        waitForDoneDialogAndClose(task);
        // Results are looked up by name, so their order in tappingResults is not checked.
        // RIGHT_NAIL carries the 120/250 taps of its second visit, since the first visit was
        // skipped untapped.
        assertResult(sentResult("FingerTappingRight"), "FingerTappingRight", 100, 200, 3);
        assertResult(sentResult("NailTappingRight"), "NailTappingRight", 120, 250, 5);
        assertResult(sentResult("FingerTappingLeft"), "FingerTappingLeft", 80, 150, 4);
        assertResult(sentResult("NailTappingLeft"), "NailTappingLeft", 60, 300, 2);
        // Four entries, one per subtask; the earlier skip adds none.
        assertEquals(4, server.submissions(PHONE, "tappingTests").get(0).json.getAsJsonObject()
                .getAsJsonArray("tappingResults").size());

        // Closing the done dialog returns to Main.
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
        waitUntil(20, () -> doneMark(main, R.id.AM_tapping, R.id.LAC_done) == View.VISIBLE);
    }

    @Test
    public void tryAgainDiscardsThePageTapsAndTheLobbyFinishesAfterASwitch() {
        TappingLobbyActivity lobby = openLobby();
        TappingTaskActivity task = openSubtask(lobby, R.id.ATPL_left_nail);
        View tryAgain = task.findViewById(R.id.LTA_try_again);
        // This view shows the page's tap count: "3" after three taps and "0" after the reset.
        TextView count = (TextView) page(task).getView().findViewById(R.id.FT_time);

        tap(task, 90, 210, 3);
        videoEnds(task);
        assertEquals("3", count.getText().toString());
        assertEquals(View.VISIBLE, tryAgain.getVisibility());
        tryAgain.performClick();
        // Try again asks with the completed-part dialog. Answering no is what clears the page
        // here: the count goes back to 0 and both the well-done view and the try-again button are
        // hidden.
        assertEquals(task.getString(R.string.completed_part), dialogText(R.id.DET_title));
        clickInDialog(R.id.DET_no);
        assertEquals("0", count.getText().toString());
        assertEquals(View.GONE, page(task).getView().findViewById(R.id.FT_well_done).getVisibility());
        assertEquals(View.GONE, tryAgain.getVisibility());

        // One idle second before the new taps. The result below shows only the 70/130 taps, with
        // the first off duration still 0, so neither this pause nor the discarded taps are
        // counted.
        idle(1000);
        tap(task, 70, 130, 2);
        videoEnds(task);

        // "Switch" goes back to the lobby, which marks the completed subtask and offers to finish.
        task.findViewById(R.id.ATT_switch_layout).performClick();
        clickInDialog(R.id.DET_yes);
        // AppDriver hands the task's result back to the lobby, which then updates its marks.
        returnResult(task, lobby);
        assertEquals(View.VISIBLE, doneMark(lobby, R.id.ATPL_left_nail, R.id.TLS_done));
        assertEquals(View.GONE, doneMark(lobby, R.id.ATPL_right_finger, R.id.TLS_done));
        // The lobby's next button shows once at least one subtask is done.
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.ATPL_next).getVisibility());

        // Three subtasks are still open: the lobby asks, then asks for the reason, then sends.
        lobby.findViewById(R.id.ATPL_next).performClick();
        assertEquals(lobby.getString(R.string.incomplete_task), dialogText(R.id.DET_title));
        clickInDialog(R.id.DET_yes);
        clickInDialog(R.id.DITC_send);
        waitForDoneDialogAndClose(lobby);
        // Only the completed left nail is asserted; the open subtasks' entries are not checked.
        assertResult(sentResult("NailTappingLeft"), "NailTappingLeft", 70, 130, 2);

        returnResult(lobby, main);
        assertEquals(View.VISIBLE, doneMark(main, R.id.AM_tapping, R.id.LAC_done));
    }
}
