/*
 * End-to-end Robolectric tests of the arm-lift and mobility sensor tasks, plus one direct check of
 * MultiPerformer. Each task test starts from Main with the tutorials marked seen, opens a lobby,
 * and records the right side and then the left. The sensor events are synthetic, fed through
 * ShadowSensorManager. The test then checks what reached the BackendServer and that Main marks the
 * card done. The helpers run in a fixed order: startAndSense starts a recording, feeds events and
 * returns the samples the app should send. stopAfterTwoSeconds or the time limit ends the
 * recording, nextSide switches sides, finishAndReturn closes the done dialog, and assertSamples
 * checks the uploads. The server runs only between setUp and tearDown.
 */
package com.jaldazo.healthcare;

import static com.jaldazo.healthcare.AppDriver.clickInDialog;
import static com.jaldazo.healthcare.AppDriver.dialogText;
import static com.jaldazo.healthcare.AppDriver.next;
import static com.jaldazo.healthcare.AppDriver.returnResult;
import static com.jaldazo.healthcare.AppDriver.text;
import static com.jaldazo.healthcare.AppDriver.waitForDialog;
import static com.jaldazo.healthcare.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.View;

import backend.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jaldazo.healthcare.ui.HumanSide;
import com.jaldazo.healthcare.ui.TaskId;
import com.jaldazo.healthcare.ui.activity.MainActivity;
import com.jaldazo.healthcare.ui.activity.tasks.ArmLiftLobbyActivity;
import com.jaldazo.healthcare.ui.activity.tasks.ArmsLiftActivity;
import com.jaldazo.healthcare.ui.activity.tasks.MobilityActivity;
import com.jaldazo.healthcare.ui.activity.tasks.MobilityLobbyActivity;
import com.jaldazo.healthcare.ui.activity.to_extend.SensorsTaskActivity;
import com.jaldazo.healthcare.ui.adapter.GenericFragmentsAdapter;
import com.jaldazo.healthcare.utils.MultiPerformer;
import com.jaldazo.healthcare.utils.sensors.SensorsActivator;

import healthcare.jaldazo.com.models.LimbSensorsData;
import healthcare.jaldazo.com.models.MultiSensorsSample;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SensorTasksTest {

    private static final String PHONE = "15551234567";

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // The patient that loggedInMain logs in as, with the same phone and password.
        server.addPatient(PHONE, "secret1", "Dana");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    private static Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors().addSensor(sensor);
        return sensor;
    }

    /** A returning patient's start with both sensor tasks' tutorials seen, so their cards open the lobbies. */
    private static MainActivity loggedInMain() {
        // Each flag is keyed by the task id's string. Setting both skips the tutorials, so the
        // cards open the lobbies directly.
        AppDriver.prefs().putBooleanSharedPreference(TaskId.ARMLIFT_TEST.toString(), true);
        AppDriver.prefs().putBooleanSharedPreference(TaskId.STEP_TEST.toString(), true);
        return AppDriver.startAtMain(PHONE, "secret1");
    }

    /** The page the task shows now. */
    private static View page(SensorsTaskActivity task) {
        ViewPager pager = task.findViewById(R.id.AST_pager);
        // The adapter's fragment at the current position holds the page now shown. Its view is
        // where the time label and action button live.
        return ((GenericFragmentsAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private static String time(SensorsTaskActivity task) {
        return text(page(task), R.id.FST_time);
    }

    private static String sensorKey(Sensor sensor) {
        // Gives the JSON key under which the app is expected to put each sensor's values. Any type
        // other than gyroscope and accelerometer maps to "magnetometer", and the tests add no
        // other type.
        switch (sensor.getType()) {
            case Sensor.TYPE_GYROSCOPE:
                return "gyroscope";
            case Sensor.TYPE_ACCELEROMETER:
                return "accelerometer";
            default:
                return "magnetometer";
        }
    }

    /**
     * Presses start; during the countdown no sensor listens. Once they do, gives their events: the
     * main sensor's (the first given) at 10, 110, 210, 310 and each other sensor's at 0, 100, 200,
     * 300 and, as a phone's sensors keep streaming, 400. Returns the samples the app should make of
     * them: one per main event that has a later one, paired with the other sensors' nearest events.
     */
    private static JsonArray startAndSense(SensorsTaskActivity task, int countdown, float base, Sensor... sensors) {
        page(task).findViewById(R.id.FST_action).performClick();
        waitUntil(() -> time(task).startsWith("Starting in "));
        // "Starting in " is twelve characters long, so the rest is the seconds left, which must
        // not exceed the task's countdown, e.g. 3.
        assertTrue(Integer.parseInt(time(task).substring(12)) <= countdown);
        assertTrue(sensors().getListeners().isEmpty());
        // One listener per given sensor: three for the arm lift, and two on a phone without a
        // gyroscope.
        waitUntil(() -> sensors().getListeners().size() == sensors.length);

        // The main sensor's events come last, so the others' are there when its first one starts the pairing.
        for (int i = sensors.length - 1; i >= 0; i--) {
            // i == 0 is the main sensor, which gets four events, while the others get five. Values
            // {base + k, i + 0.5, -2 - i} differ per sensor and per event, so a wrong pairing
            // would change the expected JSON.
            for (int k = 0; k < (i == 0 ? 4 : 5); k++) {
                sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors[i])
                        .setValues(new float[] {base + k, i + 0.5f, -2 - i}).setTimestamp(100 * k + (i == 0 ? 10 : 0))
                        .build(), sensors[i]);
            }
        }
        JsonArray expected = new JsonArray();
        // Three samples: main events 10, 110 and 210 each have a later main event, and 310 has
        // none. Each pairs with the others' event k at 100k, 10 away, rather than event k+1, 90
        // away. For example, the sample at 110 carries values base + 1 from the events at 100.
        for (int k = 0; k < 3; k++) {
            JsonObject sample = new JsonObject();
            sample.addProperty("timestamp", 100 * k + 10);
            for (int i = 0; i < sensors.length; i++) {
                JsonArray values = new JsonArray();
                values.add(base + k);
                values.add(i + 0.5f);
                values.add(-2 - i);
                sample.add(sensorKey(sensors[i]), values);
            }
            expected.add(sample);
        }
        return expected;
    }

    /** Waits until the recording has run at least the given time ("00:02"). */
    private static void recorded(SensorsTaskActivity task, String atLeast) {
        // The label reads "00:SS" once recording runs, and zero-padded strings compare like
        // numbers. For example, "00:10" >= "00:02". The pattern also skips the countdown text.
        waitUntil(() -> time(task).matches("00:\\d\\d") && time(task).compareTo(atLeast) >= 0);
    }

    /** Stops the recording by the button once it has run two seconds. */
    private static void stopAfterTwoSeconds(SensorsTaskActivity task) {
        recorded(task, "00:02");
        page(task).findViewById(R.id.FST_action).performClick();
        // A stop by button removes every sensor listener at once, before any looper runs.
        assertTrue(sensors().getListeners().isEmpty());
    }

    /** Next to the other side: its reminder shows and is closed. */
    private static void nextSide(SensorsTaskActivity task, int reminder) {
        task.findViewById(R.id.AST_next).performClick();
        assertEquals(task.getString(reminder), dialogText(R.id.DS_action));
        clickInDialog(R.id.DS_close);
    }

    private void assertSamples(String route, JsonArray right, JsonArray left) {
        List<BackendServer.Submission> sent = server.submissions(PHONE, route);
        // Exactly two uploads, right first. Each side's samples must equal what startAndSense
        // returned for that side.
        assertEquals(2, sent.size());
        for (BackendServer.Submission s : sent) {
            assertEquals(s.side.equals("right") ? right : left, s.samples());
        }
        assertEquals("right", sent.get(0).side);
        assertEquals("left", sent.get(1).side);
    }

    /** Finish: the done dialog closes back to Main, which shows the task done. */
    private static void finishAndReturn(MainActivity main, SensorsTaskActivity task, int card, int name) {
        waitForDialog(R.id.DS_action, task.getString(name));
        assertEquals(task.getString(R.string.done), dialogText(R.id.DS_title));
        clickInDialog(R.id.DS_close);
        // Closing the done dialog starts Main.
        assertEquals(MainActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
        View done = main.findViewById(card).findViewById(R.id.LAC_done);
        waitUntil(() -> done.getVisibility() == View.VISIBLE);
    }

    @Test
    public void armLiftOfBothArmsReachesTheServerWithTheSensorsSamplesAndMainShowsItDone() {
        Sensor gyroscope = addSensor(Sensor.TYPE_GYROSCOPE);
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        MainActivity main = loggedInMain();
        main.findViewById(R.id.AM_arm_lift).performClick();
        next(ArmLiftLobbyActivity.class).findViewById(R.id.ATL_right).performClick();
        ArmsLiftActivity task = next(ArmsLiftActivity.class);
        Vibrator vibrator = (Vibrator) task.getSystemService(Context.VIBRATOR_SERVICE);

        JsonArray right = startAndSense(task, 3, 1, gyroscope, accelerometer, magnetometer);
        // The phone vibrates for 500 ms when the recording starts, after the countdown.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        stopAfterTwoSeconds(task);
        nextSide(task, R.string.hold_in_hand_left);
        JsonArray left = startAndSense(task, 3, 20, gyroscope, accelerometer, magnetometer);
        stopAfterTwoSeconds(task);
        // On the second side, next finishes the task instead of showing a side reminder.
        task.findViewById(R.id.AST_next).performClick();

        finishAndReturn(main, task, R.id.AM_arm_lift, R.string.arm_lift_tests);
        assertSamples("arms_lift", right, left);
        List<BackendServer.Submission> results = server.submissions(PHONE, "armLiftTests");
        assertEquals(2, results.size());
        // Each side also gets its own result record, with hand "Right" and then "Left".
        assertEquals("Right", results.get(0).json.getAsJsonObject().get("hand").getAsString());
        assertEquals("Left", results.get(1).json.getAsJsonObject().get("hand").getAsString());
        // Stopping ended each recording's matching of the sensors' samples too.
        waitUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().equals(SensorsActivator.class.getName()))));
    }

    @Test
    public void armLiftFinishedFromTheLobbyWithOneArmSendsTheOtherWithoutSamples() {
        // What an earlier run in this process left for the left side.
        LimbSensorsData earlier = new LimbSensorsData();
        // HumanSide.LEFT holds its result beyond a single run. Seeding it with one sample shows
        // that an undone side sends no stale data.
        earlier.addSample(new MultiSensorsSample());
        HumanSide.LEFT.setResult(earlier);
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        MainActivity main = loggedInMain();
        main.findViewById(R.id.AM_arm_lift).performClick();
        ArmLiftLobbyActivity lobby = next(ArmLiftLobbyActivity.class);
        lobby.findViewById(R.id.ATL_right).performClick();
        ArmsLiftActivity task = next(ArmsLiftActivity.class);
        JsonArray right = startAndSense(task, 3, 1, accelerometer);
        stopAfterTwoSeconds(task);

        // Leaving by "switch" goes back to the lobby, which marks the right arm done.
        task.findViewById(R.id.AST_switch_layout).performClick();
        clickInDialog(R.id.DET_yes);
        // Delivers the task's result to the lobby, which is how the lobby learns that the right
        // arm is done.
        returnResult(task, lobby);
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.ATL_right).findViewById(R.id.LS_done).getVisibility());
        assertEquals(View.GONE, lobby.findViewById(R.id.ATL_left).findViewById(R.id.LS_done).getVisibility());

        // Finish with the left arm undone: submit anyway, then the skip cause.
        lobby.findViewById(R.id.ATL_next).performClick();
        assertEquals(lobby.getString(R.string.incomplete_task), dialogText(R.id.DET_title));
        clickInDialog(R.id.DET_yes);
        // Sends the skip cause that the incomplete-task dialog asks for after the yes.
        clickInDialog(R.id.DITC_send);
        waitForDialog(R.id.DS_action, lobby.getString(R.string.arm_lift_tests));
        clickInDialog(R.id.DS_close);
        returnResult(lobby, main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.AM_arm_lift).findViewById(R.id.LAC_done).getVisibility());

        // The left side is still uploaded, but with no samples, although LEFT held a sample before
        // the run.
        assertSamples("arms_lift", right, new JsonArray());
        // Both sides also get a result record, the undone one included.
        assertEquals(2, server.submissions(PHONE, "armLiftTests").size());
    }

    @Test
    public void mobilityOnAPhoneWithoutGyroscopeSpeaksStartAndStopAndSendsBothLegs() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        MainActivity main = loggedInMain();
        main.findViewById(R.id.AM_mobility).performClick();
        next(MobilityLobbyActivity.class).findViewById(R.id.ATL_right).performClick();
        // Built with its own controller, rather than through next, so the screen can later be
        // paused, stopped and destroyed to check the speech shutdown.
        ActivityController<MobilityActivity> screen =
                Robolectric.buildActivity(MobilityActivity.class, AppDriver.nextIntent()).setup();
        MobilityActivity task = screen.get();

        // The right leg walks until the time limit, which ends the recording with its own words.
        JsonArray right = startAndSense(task, 5, 1, accelerometer, magnetometer);
        ShadowTextToSpeech speaker = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(task.getString(R.string.start_walking), speaker.getLastSpokenText());
        // Nothing presses stop here. Recording past ten seconds until the listeners drop shows the
        // time limit ending it.
        recorded(task, "00:10");
        waitUntil(() -> sensors().getListeners().isEmpty());
        assertEquals(task.getString(R.string.stop_walking), speaker.getLastSpokenText());
        waitUntil(100, () -> task.findViewById(R.id.LWD_well_done).getVisibility() == View.VISIBLE);
        // The well-done page shows the task's time limit.
        assertEquals("00:15 max", text(task, R.id.LWD_time));

        nextSide(task, R.string.place_in_pocket_left);
        JsonArray left = startAndSense(task, 5, 20, accelerometer, magnetometer);
        stopAfterTwoSeconds(task);
        task.findViewById(R.id.AST_next).performClick();

        finishAndReturn(main, task, R.id.AM_mobility, R.string.step_tests);
        assertSamples("walking", right, left);
        assertEquals(2, server.submissions(PHONE, "stepTests").size());
        // Closed, the screen shuts its speech engine.
        screen.pause().stop().destroy();
        assertTrue(speaker.isShutdown());
    }

    @Test
    public void aPhoneWithoutMotionSensorsCannotPerformTheTask() {
        MainActivity main = loggedInMain();
        main.findViewById(R.id.AM_arm_lift).performClick();
        next(ArmLiftLobbyActivity.class).findViewById(R.id.ATL_right).performClick();
        ArmsLiftActivity task = next(ArmsLiftActivity.class);
        // Without any motion sensor, the task only shows an apology. Closing it finishes the task
        // and returns to Main.
        assertEquals(task.getString(R.string.cannot_perform), dialogText(R.id.DS_action));
        assertEquals(task.getString(R.string.sorry), dialogText(R.id.DS_title));
        clickInDialog(R.id.DS_close);
        assertTrue(task.isFinishing());
        assertEquals(MainActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());
        shadowOf(main.getMainLooper()).idle();
        // Main's looper is idled first, so any done mark would have shown. INVISIBLE means the
        // card stays not done.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.AM_arm_lift).findViewById(R.id.LAC_done).getVisibility());
    }

    /**
     * The lobbies send both sides with one performer and reset it for the second upload: each run
     * reports every side, and a failure names the first side that failed.
     */
    @Test
    public void aPerformerResetForTheNextUploadReportsEachSideAndTheFirstThatFailed() {
        // Each callback appends a line, so the test can compare both which callbacks the performer
        // fires and their order.
        List<String> heard = new ArrayList<>();
        MultiPerformer<String, HumanSide, String, MultiPerformer.IAsyncResult<String, HumanSide, String>> performer =
                new MultiPerformer<String, HumanSide, String, MultiPerformer.IAsyncResult<String, HumanSide, String>>(HumanSide.values()) {
                    @Override
                    protected void onFirstNotSucceedFound(HumanSide side, String message) {
                        heard.add("first failed " + side);
                    }
                };
        MultiPerformer.IAsyncResult<String, HumanSide, String> listener = new MultiPerformer.IAsyncResult<String, HumanSide, String>() {
            public void onTaskPerformed(boolean ok, HumanSide side, String message) { heard.add(side + " " + ok); }
            public void onPerformerNegativeResult(String code, int firstNotValid, String message) { heard.add("failed"); }
            public void onPerformerPositiveResult(String code) { heard.add("done"); }
        };
        // Both runs reset the performer with the listener before acking, as a lobby does before
        // each upload.
        performer.fullReset(listener);
        performer.ackPerforming("first", HumanSide.RIGHT, true, "");
        performer.ackPerforming("first", HumanSide.LEFT, true, "");
        // When every side succeeds, each side is reported and then the positive result.
        assertEquals(Arrays.asList("RIGHT true", "LEFT true", "done"), heard);

        heard.clear();
        // The second run acks LEFT first and it fails.
        performer.fullReset(listener);
        performer.ackPerforming("second", HumanSide.LEFT, false, "");
        performer.ackPerforming("second", HumanSide.RIGHT, true, "");
        // The negative result comes before the per-side reports. Those reports follow the same
        // side order as in the first run, not the order of the acks, and end with the first side
        // that failed.
        assertEquals(Arrays.asList("failed", "RIGHT true", "LEFT false", "first failed LEFT"), heard);
    }
}
