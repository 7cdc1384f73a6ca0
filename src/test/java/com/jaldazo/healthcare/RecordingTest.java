/*
 * Exercises the speech and breathing recording tasks started from Main against a local backend.
 * Each test opens a task from its card and answers the permission request itself. It records pages
 * by writing bytes to the file the shadow recorder was given and registering a play length for
 * that file. It then finishes and checks the multipart upload the server received and the done
 * mark on Main. setUp prepares the storage folder, the player's media info, the tutorial flags and
 * the login, and tearDown stops the server and deletes the recordings. The recorder and the speech
 * engine are read from the task's private fields by name through reflection.
 */
package com.jaldazo.healthcare;

import static com.jaldazo.healthcare.AppDriver.next;
import static com.jaldazo.healthcare.AppDriver.returnResult;
import static com.jaldazo.healthcare.AppDriver.text;
import static com.jaldazo.healthcare.AppDriver.waitUntil;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;
import backend.Multipart;
import com.jaldazo.healthcare.ui.activity.MainActivity;
import com.jaldazo.healthcare.ui.activity.SplashActivity;
import com.jaldazo.healthcare.ui.activity.tasks.BreathingActivity;
import com.jaldazo.healthcare.ui.activity.tasks.SpeechActivity;
import com.jaldazo.healthcare.ui.activity.to_extend.RecordingTaskActivity;
import com.jaldazo.healthcare.ui.fragment.RecordingFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private static final String PHONE = "15551234567";

    private BackendServer server;
    /**
     * The folder the app writes recordings into; tearDown empties it so the files of one test
     * never appear in another's upload.
     */
    private File recordings;
    /**
     * The Main screen of setUp, whose cards open the tasks and which receives their results.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        server.addPatient(PHONE, "secret1", "Dana");
        // The device's external storage, where the app keeps its recordings. RecordingFragment
        // takes its path once, when it is loaded, maybe from an earlier test's storage that has
        // since been removed: that folder is made and given as the storage.
        recordings = new File(RecordingFragment.PATH_FOLDER_SPEECH);
        // Made before it is given as the storage, since the path may point to a folder removed
        // after an earlier test.
        recordings.getParentFile().mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(recordings.getParentFile().toPath());
        // The player opens a file the microphone has not written yet as one with no sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(0, 0));
        // Both tutorials already seen, so the cards open the tasks.
        AppDriver.prefs().putBooleanSharedPreference("SPEECH_TEST", true);
        AppDriver.prefs().putBooleanSharedPreference("BREATH_TEST", true);
        main = AppDriver.startAtMain(PHONE, "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
        // listFiles returns null when the folder is missing, which the loop condition allows for.
        File[] files = recordings.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /** Opens a task from its card on Main; the OS answers its permission request. */
    private <T extends RecordingTaskActivity> T open(int card, Class<T> type, int answer) {
        main.findViewById(card).performClick();
        T task = next(type);
        // The OS's permission screen takes the request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        PermissionsRequest request = shadowOf(task).getLastRequestedPermission();
        // Every requested permission is granted except the first, which gets the given answer, so
        // PERMISSION_DENIED refuses only that one.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        results[0] = answer;
        // The results go straight to the task's callback, standing for the OS's answer.
        task.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return task;
    }

    private static ShadowMediaRecorder recorder(RecordingTaskActivity task) {
        // Reads the task's private recorder by its field name, so renaming that field breaks these
        // helpers.
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(task, "mMediaRecorder"));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Presses a button that starts recording; the microphone writes sound to the file the recorder
     * was given, a recording that plays for durationMs.
     */
    private static void startRecording(RecordingTaskActivity task, int button, String sound, int durationMs)
            throws Exception {
        click(task, button);
        ShadowMediaRecorder recorder = recorder(task);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        // ISO-8859-1 writes one byte per character, so the uploaded bytes can later be compared
        // exactly with the same string.
        Files.write(new File(recorder.getOutputPath()).toPath(), sound.getBytes(ISO_8859_1));
        // The player reports this length for the file; the upload's "lengthes" part takes it, so
        // 3000 here is sent as "3000".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorder.getOutputPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** Records the current page and stops once the stop button wakes (two seconds in). */
    private static void record(RecordingTaskActivity task, int button, String sound, int durationMs)
            throws Exception {
        startRecording(task, button, sound, durationMs);
        View stop = task.findViewById(R.id.AR_record_play_stop);
        // Stop starts disabled and only enables after a delay, which waitUntil waits out.
        assertFalse(stop.isEnabled());
        waitUntil(stop::isEnabled);
        stop.performClick();
        // After stopping, the recorder is back at its initial state, the button offers play, and
        // the redo control shows.
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, recorder(task).getState());
        assertEquals(task.getString(R.string.play), text(task, R.id.AR_record_play_stop_text));
        assertEquals(View.VISIBLE, task.findViewById(R.id.AR_redo_layout).getVisibility());
    }

    /** The sentence on the page the pager shows. */
    private static String sentence(RecordingTaskActivity task) {
        ViewPager pager = (ViewPager) task.findViewById(R.id.AR_pager);
        // The text is read from the view of the fragment the adapter gives for the current item.
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        return text(page, R.id.FS_text);
    }

    private static Dialog dialogWith(int viewId) {
        // Dialogs follow each other during finishing, so the wait lasts until the latest one is
        // showing and holds the wanted view, not just until any dialog exists.
        waitUntil(50, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(viewId) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Finish on the last page: the incomplete-task dialog, where the user submits anyway. */
    private static void finishIncomplete(RecordingTaskActivity task) {
        // On the last page the Next button reads finish_task.
        assertEquals(task.getString(R.string.finish_task), text(task, R.id.AR_next));
        click(task, R.id.AR_next);
        Dialog incomplete = dialogWith(R.id.DET_yes);
        assertEquals(task.getString(R.string.incomplete_task),
                ((TextView) incomplete.findViewById(R.id.DET_title)).getText().toString());
        // Yes submits even though some pages have no recording.
        incomplete.findViewById(R.id.DET_yes).performClick();
    }

    /** Waits for the upload's done dialog, closes it and hands the task's result back to Main. */
    private void closeDoneDialog(RecordingTaskActivity task) {
        Dialog done = dialogWith(R.id.DS_close);
        assertEquals(task.getString(R.string.done),
                ((TextView) done.findViewById(R.id.DS_title)).getText().toString());
        done.findViewById(R.id.DS_close).performClick();
        // returnResult delivers the task's result to Main so that the card can show it done.
        returnResult(task, main);
    }

    private static List<String> texts(List<Multipart.Part> parts) {
        String[] out = new String[parts.size()];
        for (int i = 0; i < out.length; i++) {
            // Each part's text, in the order the upload sent the parts.
            out[i] = parts.get(i).text();
        }
        return Arrays.asList(out);
    }

    private int doneIcon(int card) {
        return main.findViewById(card).findViewById(R.id.LAC_done).getVisibility();
    }

    @Test
    public void speechRunWithTwoRecordedPagesUploadsThemAndMainShowsItDone() throws Exception {
        assertEquals(View.INVISIBLE, doneIcon(R.id.AM_speech));
        SpeechActivity speech = open(R.id.AM_speech, SpeechActivity.class, PackageManager.PERMISSION_GRANTED);
        String[] sentences = speech.getResources().getStringArray(R.array.speech_array);

        assertEquals(sentences[0], sentence(speech));
        // Page 0 is recorded with a length of 3000 ms.
        record(speech, R.id.AR_record_play_stop, "first sentence", 3000);
        // Playing it back until it ends.
        click(speech, R.id.AR_record_play_stop);
        assertEquals(speech.getString(R.string.stop), text(speech, R.id.AR_record_play_stop_text));
        // Advancing 3000 ms, the recording's registered length, lets playback end, so the button
        // goes back from stop to play.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(speech.getString(R.string.play), text(speech, R.id.AR_record_play_stop_text));

        click(speech, R.id.AR_next);
        // The second page has no recording yet, so it offers record.
        assertEquals(sentences[1], sentence(speech));
        assertEquals(speech.getString(R.string.record), text(speech, R.id.AR_record_play_stop_text));
        record(speech, R.id.AR_record_play_stop, "second sentence", 4000);
        // Back to the first page, which keeps its recording, and forward to the last one.
        click(speech, R.id.LPB_picture_back);
        assertEquals(sentences[0], sentence(speech));
        assertEquals(speech.getString(R.string.play), text(speech, R.id.AR_record_play_stop_text));
        click(speech, R.id.AR_next);
        // Two presses from page 0 reach page 2, the last page, which stays unrecorded so finishing
        // is incomplete.
        click(speech, R.id.AR_next);
        assertEquals(sentences[2], sentence(speech));
        assertEquals(speech.getString(R.string.record), text(speech, R.id.AR_record_play_stop_text));

        finishIncomplete(speech);
        // Asked why a page is missing; the user asks not to be asked again.
        Dialog choice = dialogWith(R.id.DITC_send);
        // The not-show box is ticked before sending, which is what the second run relies on to
        // skip this dialog.
        choice.findViewById(R.id.DITC_not_show).performClick();
        choice.findViewById(R.id.DITC_send).performClick();
        closeDoneDialog(speech);
        assertEquals(View.VISIBLE, doneIcon(R.id.AM_speech));

        List<BackendServer.Submission> sent = server.submissions(PHONE, "speechTests");
        assertEquals(1, sent.size());
        // Only the two recorded pages are sent, in page order, named als0.mp3 and als1.mp3 inside
        // the recordings folder.
        List<Multipart.Part> files = sent.get(0).parts("files");
        assertEquals(2, files.size());
        assertArrayEquals("first sentence".getBytes(ISO_8859_1), files.get(0).data);
        assertArrayEquals("second sentence".getBytes(ISO_8859_1), files.get(1).data);
        assertEquals(recordings + "/als0.mp3", files.get(0).filename);
        assertEquals(recordings + "/als1.mp3", files.get(1).filename);
        // testIds are the page indexes, and lengthes are the lengths registered for each file.
        assertEquals(Arrays.asList("0", "1"), texts(sent.get(0).parts("testIds")));
        assertEquals(Arrays.asList("3000", "4000"), texts(sent.get(0).parts("lengthes")));
        assertEquals(1, sent.get(0).parts("deviceModel").size());

        // Next time, submitting an incomplete run asks nothing.
        speech = open(R.id.AM_speech, SpeechActivity.class, PackageManager.PERMISSION_GRANTED);
        // Left running, this recording is ended by the automatic stop once 60000 ms pass.
        startRecording(speech, R.id.AR_record_play_stop, "again", 60000);
        ShadowLooper.idleMainLooper(60000, TimeUnit.MILLISECONDS);
        click(speech, R.id.AR_next);
        click(speech, R.id.AR_next);
        // No reason dialog follows this time, so the done dialog comes straight after confirming
        // the incomplete finish.
        finishIncomplete(speech);
        closeDoneDialog(speech);
        // Two submissions in all: the first run's and this one.
        assertEquals(2, server.submissions(PHONE, "speechTests").size());
    }

    @Test
    public void breathingRunWithEveryPageRecordedGoesToTheBreathingRoute() throws Exception {
        BreathingActivity breathing = open(R.id.AM_breathing, BreathingActivity.class,
                PackageManager.PERMISSION_GRANTED);
        // The assertions below expect three pages, with ids "0" to "2".
        String[] titles = breathing.getResources().getStringArray(R.array.breathing_titles_array);
        for (int page = 0; page < titles.length; page++) {
            assertEquals(titles[page], text(breathing, R.id.AR_title));
            // Each breath is left running: the recording stops itself after a minute.
            startRecording(breathing, R.id.AR_record_play_stop, "breath " + page, 60000);
            // At 59999 ms the recording is still going; one more millisecond reaches 60000 and the
            // automatic stop returns the recorder to its initial state.
            ShadowLooper.idleMainLooper(59999, TimeUnit.MILLISECONDS);
            assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder(breathing).getState());
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            assertEquals(ShadowMediaRecorder.STATE_INITIAL, recorder(breathing).getState());
            // On the last page, with every page recorded, Next finishes and uploads without the
            // incomplete-task dialog.
            click(breathing, R.id.AR_next);
        }
        // Every page recorded: finishing uploads at once.
        closeDoneDialog(breathing);
        assertEquals(View.VISIBLE, doneIcon(R.id.AM_breathing));

        List<BackendServer.Submission> sent = server.submissions(PHONE, "breathTests");
        assertEquals(1, sent.size());
        assertEquals(Arrays.asList("0", "1", "2"), texts(sent.get(0).parts("testIds")));
        // Each length is the 60000 registered for the file, and files stay in page order, so index
        // 2 holds "breath 2".
        assertEquals(Arrays.asList("60000", "60000", "60000"), texts(sent.get(0).parts("lengthes")));
        assertArrayEquals("breath 2".getBytes(ISO_8859_1), sent.get(0).parts("files").get(2).data);

        // The server recorded it: a later start shows it done.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A new Main built after the splash screen reflects the server's record: breathing is
        // done, speech is not.
        main = AppDriver.next(MainActivity.class);
        assertEquals(View.VISIBLE, doneIcon(R.id.AM_breathing));
        assertEquals(View.INVISIBLE, doneIcon(R.id.AM_speech));
    }

    @Test
    public void redoReplacesThePagesRecording() throws Exception {
        SpeechActivity speech = open(R.id.AM_speech, SpeechActivity.class, PackageManager.PERMISSION_GRANTED);
        record(speech, R.id.AR_record_play_stop, "a cough", 2000);
        // Redo starts a new recording on the same page, and the earlier one is dropped from the
        // upload.
        record(speech, R.id.AR_redo, "the sentence", 5000);
        click(speech, R.id.AR_next);
        click(speech, R.id.AR_next);
        finishIncomplete(speech);
        // This test never ticks not-show, so the reason dialog appears and its send is pressed.
        dialogWith(R.id.DITC_send).findViewById(R.id.DITC_send).performClick();
        closeDoneDialog(speech);

        BackendServer.Submission sent = server.submissions(PHONE, "speechTests").get(0);
        // One file, holding the second sound, with the length 5000 registered for it.
        assertEquals(1, sent.parts("files").size());
        assertArrayEquals("the sentence".getBytes(ISO_8859_1), sent.parts("files").get(0).data);
        assertEquals(Arrays.asList("5000"), texts(sent.parts("lengthes")));
    }

    @Test
    public void withTheMicrophoneRefusedRecordDoesNothingAndBackCancels() {
        // The first requested permission is refused.
        SpeechActivity speech = open(R.id.AM_speech, SpeechActivity.class, PackageManager.PERMISSION_DENIED);
        click(speech, R.id.AR_record_play_stop);
        // Pressing record leaves the recorder untouched and the button still reads record.
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, recorder(speech).getState());
        assertEquals(speech.getString(R.string.record), text(speech, R.id.AR_record_play_stop_text));

        speech.onBackPressed();
        // Back ends the task with RESULT_CANCELED; Main gets no done mark and the server gets no
        // upload.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(speech).getResultCode());
        returnResult(speech, main);
        assertEquals(View.INVISIBLE, doneIcon(R.id.AM_speech));
        assertTrue(server.submissions(PHONE, "speechTests").isEmpty());
    }

    @Test
    public void anInterruptedPermissionRequestGrantsNothing() {
        main.findViewById(R.id.AM_speech).performClick();
        SpeechActivity speech = next(SpeechActivity.class);
        // The request is interrupted: the OS answers with no results.
        speech.onRequestPermissionsResult(shadowOf(speech).getLastRequestedPermission().requestCode,
                new String[0], new int[0]);
        // With no permission granted, record does nothing.
        click(speech, R.id.AR_record_play_stop);
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, recorder(speech).getState());
    }

    @Test
    public void closingTheTaskWhileRecordingFreesTheRecorderAndTheSpeechEngine() throws Exception {
        main.findViewById(R.id.AM_speech).performClick();
        // The task is built by a controller from the intent that Main started, so the test can
        // drive it through pause, stop and destroy.
        ActivityController<SpeechActivity> screen =
                Robolectric.buildActivity(SpeechActivity.class, AppDriver.nextIntent()).setup();
        SpeechActivity speech = screen.get();
        PermissionsRequest request = shadowOf(speech).getLastRequestedPermission();
        // A new int array holds zeros, and PERMISSION_GRANTED is 0, so each result reads as
        // granted.
        speech.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);
        startRecording(speech, R.id.AR_record_play_stop, "a cough", 2000);
        // The speech engine is taken before the screen is destroyed, to check afterwards that it
        // was shut down.
        TextToSpeech speaker = ReflectionHelpers.getField(speech, "mSpeaker");

        screen.pause().stop().destroy();
        // The automatic stop's minute passes with the screen gone.
        ShadowLooper.idleMainLooper(60000, TimeUnit.MILLISECONDS);
        // Even after the automatic stop's delay passes, the recorder stays released, and the
        // engine reports shutdown.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder(speech).getState());
        assertTrue(shadowOf(speaker).isShutdown());
    }
}
