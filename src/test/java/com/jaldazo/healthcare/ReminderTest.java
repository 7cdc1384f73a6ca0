/*
 * Robolectric tests for the app's weekly reminder. Entering the app as a patient sets an
 * elapsed-realtime wakeup alarm a week ahead and stores its wall-clock time under "alarm_time"; a
 * control user gets neither. Firing the alarm posts the reminder notification. Tapping it sets the
 * week again, and dismissing it sets a day. A boot re-arms the alarm from the stored time, or
 * posts the reminder once that time has passed. markTime must run before each action that
 * schedules, because assertAlarmIn measures the alarm from both marked clocks.
 */
package com.jaldazo.healthcare;

import static com.jaldazo.healthcare.AppDriver.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import backend.BackendServer;
import com.jaldazo.healthcare.ui.activity.MainActivity;
import com.jaldazo.healthcare.ui.activity.SplashActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private static final long WEEK = 604800000L;
    private static final long DAY = 86400000L;
    /**
     * The notification id under which the tests expect the app to post the reminder.
     */
    private static final int REMINDER_ID = 84367;

    private BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;
    /** The host's clocks when the app last acted on the alarm. */
    private long elapsed;
    private long wall;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in through the login screen as a user of this type, then opens the app anew. */
    private void logInAndEnterApp(String userType) {
        BackendServer.Patient user = new BackendServer.Patient();
        user.phone = "15557654321";
        user.password = "secret1";
        user.displayName = "Noa";
        user.userType = userType;
        // The patient's phone carries a leading 1 while the login screen gets ten digits, so the
        // app must match the two forms.
        server.addPatient(user);
        AppDriver.typeAndLogIn("5557654321", "secret1");
        next(MainActivity.class);
        // The clocks are marked before the splash screen opens, because that screen schedules the
        // alarm. The clock does not move between the mark and the scheduling, so assertAlarmIn can
        // compare exact values.
        markTime();
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /** Lets the time pass until the alarm is due, then fires it as the OS would. */
    private void fire(ScheduledAlarm alarm) {
        // Advances by exactly the gap to the trigger, so elapsedRealtime equals getTriggerAtMs
        // when the alarm fires. For example, an alarm at the mark plus WEEK moves the clock by
        // WEEK.
        ShadowSystemClock.advanceBy(Duration.ofMillis(alarm.getTriggerAtMs() - SystemClock.elapsedRealtime()));
        alarms.fireAlarm(alarm);
        // Runs the receiver's work that the fired alarm posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    /** The device restarts: the OS clears the alarms, then announces the boot. */
    private void boot() {
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each alarm is cancelled through the real manager, so the shadow's list is empty when
            // the boot broadcast arrives, as after a restart.
            manager.cancel(alarm.operation);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
    }

    private void markTime() {
        elapsed = SystemClock.elapsedRealtime();
        // The app stores a wall-clock time but sets an elapsed-realtime alarm, so both clocks are
        // marked at the same moment.
        wall = ShadowSystem.currentTimeMillis();
    }

    /** The alarm is due this long after the marked time, and the app stored that time. */
    private void assertAlarmIn(long millis) {
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(elapsed + millis, alarm.getTriggerAtMs());
        // Zero is the default when the key is absent. Here it would mean that no alarm time was
        // stored.
        assertEquals(wall + millis,
                AppDriver.prefs().getLongSharedPreference("alarm_time", 0L));
    }

    @Test
    public void patientEnteringTheAppIsRemindedAWeekLater() {
        logInAndEnterApp("PATIENT");
        assertAlarmIn(WEEK);
    }

    @Test
    public void controlUserEnteringTheAppGetsNoReminder() {
        logInAndEnterApp("CONTROL");
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0L, AppDriver.prefs().getLongSharedPreference("alarm_time", 0L));
    }

    @Test
    public void firedAlarmPostsTheReminderWhoseTapOpensTheAppAgain() throws Exception {
        logInAndEnterApp("PATIENT");
        fire(alarms.peekNextScheduledAlarm());

        Notification reminder = notifications.getNotification(REMINDER_ID);
        assertNotNull(reminder);
        assertEquals(app.getString(R.string.tap_here), shadowOf(reminder).getContentText());
        assertEquals("com.jaldazo.healthcare.REMINDER", reminder.getChannelId());
        assertNotNull(manager.getNotificationChannel(reminder.getChannelId()));

        // Tapping the notification sends its content intent. The clocks are marked before the
        // splash screen it opens sets the next alarm.
        reminder.contentIntent.send();
        markTime();
        next(SplashActivity.class);
        // Opening the app through the reminder also removes the notification.
        assertNull(notifications.getNotification(REMINDER_ID));
        assertAlarmIn(WEEK);
    }

    @Test
    public void dismissedReminderComesBackADayLater() throws Exception {
        logInAndEnterApp("PATIENT");
        fire(alarms.peekNextScheduledAlarm());
        Notification reminder = notifications.getNotification(REMINDER_ID);

        // Cancelling the notification removes it as a swipe would. The delete intent is then sent
        // by hand, since the OS would send it on dismissal.
        manager.cancel(REMINDER_ID);
        markTime();
        reminder.deleteIntent.send();
        ShadowLooper.idleMainLooper();
        assertAlarmIn(DAY);

        // The one-day alarm posts the same notification id again.
        fire(alarms.peekNextScheduledAlarm());
        assertNotNull(notifications.getNotification(REMINDER_ID));
    }

    @Test
    public void bootBeforeTheStoredAlarmTimeSetsTheAlarmAgain() {
        logInAndEnterApp("PATIENT");
        // One day into the week, the stored time is WEEK minus DAY away. After the boot, the app
        // re-arms at now plus WEEK minus DAY. The current elapsed time is the mark plus DAY, so
        // the trigger is again the mark plus WEEK.
        ShadowSystemClock.advanceBy(Duration.ofMillis(DAY));
        boot();
        assertAlarmIn(WEEK);
    }

    @Test
    public void bootAfterTheStoredAlarmTimePostsTheReminderAndBootBeforeDoesNot() {
        logInAndEnterApp("PATIENT");
        ShadowSystemClock.advanceBy(Duration.ofMillis(WEEK));
        // At exactly the stored time the boot posts nothing.
        boot();
        assertNull(notifications.getNotification(REMINDER_ID));

        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        // Two minutes past the stored time, the boot posts the reminder.
        boot();
        assertNotNull(notifications.getNotification(REMINDER_ID));
    }
}
