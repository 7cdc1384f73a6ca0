/*
 * Covers the main screen and its menu against a fresh BackendServer seeded with one patient. The
 * areas are the first-run welcome screen, task cards built from the server's visibility settings
 * and submissions, archiving and restoring, the questionnaire prompt and reset, finishing a task
 * by broadcast, logout and the menu's links. Most tests set server state, reach Main through
 * startAtMain, and then read card views, dialogs and started intents. post opens its own HTTP
 * session with the seeded credentials to seed or read server data without going through the app.
 */
package com.jaldazo.healthcare;

import static com.jaldazo.healthcare.AppDriver.clickInDialog;
import static com.jaldazo.healthcare.AppDriver.dialogText;
import static com.jaldazo.healthcare.AppDriver.next;
import static com.jaldazo.healthcare.AppDriver.nextIntent;
import static com.jaldazo.healthcare.AppDriver.openMenu;
import static com.jaldazo.healthcare.AppDriver.startAtMain;
import static com.jaldazo.healthcare.AppDriver.text;
import static com.jaldazo.healthcare.AppDriver.waitForDialog;
import static com.jaldazo.healthcare.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;
import com.jaldazo.healthcare.ui.TaskId;
import com.jaldazo.healthcare.ui.activity.AboutPrize4LifeActivity;
import com.jaldazo.healthcare.ui.activity.AboutThisAppActivity;
import com.jaldazo.healthcare.ui.activity.MainActivity;
import com.jaldazo.healthcare.ui.activity.SplashActivity;
import com.jaldazo.healthcare.ui.activity.WelcomeActivity;
import com.jaldazo.healthcare.ui.activity.login_and_register.LoginActivity;
import com.jaldazo.healthcare.ui.activity.tasks.QuestionnaireActivity;
import com.jaldazo.healthcare.ui.fragment.MenuFragment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static final String PHONE = "15551234567";
    /**
     * One day in milliseconds (86,400,000), used to back-date submissions.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        server.addPatient(PHONE, "secret1", "Dana");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The next intent the screen started for an app outside this one. */
    private static Intent started(Activity screen) {
        // Robolectric's getNextStartedActivity takes the intent off the queue of started ones, so
        // repeated calls return successive intents and each click's intent is read only once.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** POSTs a JSON body to one of the server's routes in a session of the patient's own. */
    private String post(String route, String json) throws Exception {
        // Logs in through the form-login endpoint with the credentials in the query string; the
        // phone is all digits and "secret1" has no reserved characters, so nothing needs encoding.
        HttpURLConnection login = (HttpURLConnection) new URL(server.url()
                + "/als/j_spring_security_check?j_username=" + PHONE + "&j_password=secret1").openConnection();
        login.setRequestMethod("POST");
        // The login must succeed, because its Set-Cookie header supplies the session for the
        // request below.
        assertEquals(200, login.getResponseCode());
        HttpURLConnection request = (HttpURLConnection) new URL(server.url() + "/als/" + route).openConnection();
        request.setRequestMethod("POST");
        // Only the text before the first semicolon, the name=value pair, is sent back; for example
        // "JSESSIONID=abc; Path=/als" becomes "JSESSIONID=abc".
        request.setRequestProperty("Cookie", login.getHeaderField("Set-Cookie").split(";")[0]);
        request.setRequestProperty("Content-Type", "application/json");
        // HttpURLConnection needs doOutput set before getOutputStream can be used to write the
        // body.
        request.setDoOutput(true);
        try (OutputStream out = request.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(request.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // response body as one token; an empty body would make it throw
            // NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void welcomeOnFirstRunOpensItsLinksAndLeadsToLoginOnce() {
        // With nothing stored, the first splash run leads to the welcome screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        WelcomeActivity welcome = next(WelcomeActivity.class);

        TextView terms = welcome.findViewById(R.id.terms_condition);
        // The two links are URLSpans inside the Spanned terms text; the checks below expect terms
        // first and privacy second, in span order.
        URLSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class);
        assertEquals(2, links.length);
        for (URLSpan link : links) {
            // Clicking a URLSpan starts an ACTION_VIEW intent for its URL; each intent is taken
            // off the queue before the next click.
            link.onClick(terms);
            Intent page = shadowOf(welcome).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(link.getURL(), page.getDataString());
        }
        assertTrue(links[0].getURL().endsWith("/terms-and-conditions/"));
        assertTrue(links[1].getURL().endsWith("/privacy-policy/"));

        welcome.findViewById(R.id.get_started).performClick();
        next(LoginActivity.class);
        // Get started opens login and closes the welcome screen.
        assertTrue(welcome.isFinishing());

        // The second splash run goes straight to login, so the welcome screen is shown only once.
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(LoginActivity.class);
    }

    @Test
    public void mainShowsTheServersTasksWithDatesDoneMarksAndCountsAndRestoresAnArchivedOne() {
        // One timestamp is used for both the seeded submissions and the expected dates, so they
        // format to the same day.
        long now = System.currentTimeMillis();
        server.setTaskVisibility(PHONE, "STEP_TEST", "HIDE");
        // Tapping one day ago shows its date with the done mark; speech ten days ago shows its
        // date but the mark is INVISIBLE; the drawings card has no submission, so its date is
        // empty.
        server.addTaskSubmission(PHONE, "TAPPING_TEST", now - DAY);
        server.addTaskSubmission(PHONE, "SPEECH_TEST", now - 10 * DAY);
        // An eight-day-old questionnaire is what brings up the questionnaire prompt checked
        // further down.
        server.addTaskSubmission(PHONE, "QUESTIONNAIRE", now - 8 * DAY);

        MainActivity main = startAtMain(PHONE, "secret1");
        SimpleDateFormat shown = new SimpleDateFormat(main.getString(R.string.date_format));
        View tapping = main.findViewById(R.id.AM_tapping);
        assertEquals(shown.format(new Date(now - DAY)), text(tapping, R.id.LAC_date));
        assertEquals(View.VISIBLE, tapping.findViewById(R.id.LAC_done).getVisibility());
        View speech = main.findViewById(R.id.AM_speech);
        assertEquals(shown.format(new Date(now - 10 * DAY)), text(speech, R.id.LAC_date));
        assertEquals(View.INVISIBLE, speech.findViewById(R.id.LAC_done).getVisibility());
        assertEquals("", text(main.findViewById(R.id.AM_drawings), R.id.LAC_date));
        // The counts cover six task cards, not the questionnaire: STEP_TEST is hidden, so 5 are
        // active and 1 is archived.
        assertEquals("Tasks (5)", text(main, R.id.AM_active_tasks_number));
        assertEquals("Archived tasks (1)", text(main, R.id.AM_archived_tasks_number));
        assertEquals(View.GONE, main.findViewById(R.id.AM_mobility).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.AM_arch_tapping).getVisibility());

        // the questionnaire is over 7 days old: the prompt opens it in its forced mode
        assertEquals(main.getString(R.string.questionnaire), dialogText(R.id.DITC_title));
        clickInDialog(R.id.DITC_send);
        Intent questionnaire = nextIntent();
        assertEquals(QuestionnaireActivity.class.getName(), questionnaire.getComponent().getClassName());
        // The prompt opens the questionnaire with out_of_time set to 4.
        assertEquals(4, questionnaire.getIntExtra("out_of_time", 0));

        // Restoring the archived mobility card moves it back, making 6 active and leaving the
        // archive empty, so its whole section is GONE.
        main.findViewById(R.id.AM_arch_mobility).findViewById(R.id.LAT_restore).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.AM_mobility).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.AM_arch_mobility).getVisibility());
        assertEquals("Tasks (6)", text(main, R.id.AM_active_tasks_number));
        assertEquals(View.GONE, main.findViewById(R.id.AM_archived_tasks).getVisibility());
    }

    @Test
    public void restoringATaskWhenAllWereArchivedShowsTheTasksSectionAgain() {
        // Hiding all six task cards empties the active list, so its section is hidden.
        for (String task : new String[]{"TAPPING_TEST", "WRITING_TEST", "SPEECH_TEST", "BREATH_TEST",
                "ARMLIFT_TEST", "STEP_TEST"}) {
            server.setTaskVisibility(PHONE, task, "HIDE");
        }
        MainActivity main = startAtMain(PHONE, "secret1");
        assertEquals(View.GONE, main.findViewById(R.id.AM_active_tasks).getVisibility());

        // Restoring one card brings the section back with a count of 1.
        main.findViewById(R.id.AM_arch_speech).findViewById(R.id.LAT_restore).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.AM_active_tasks).getVisibility());
        assertEquals("Tasks (1)", text(main, R.id.AM_active_tasks_number));
    }

    @Test
    public void mainRecreatedKeepsOneMenuAndLeftWhileARefreshFailsShowsNoDialog() throws Exception {
        AppDriver.storeCredentials(PHONE, "secret1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Main is built from the intent the splash started, then recreated as on a configuration
        // change; exactly one MenuFragment afterwards shows the menu is not added twice.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, nextIntent()).setup();
        controller.recreate();
        MainActivity main = controller.get();
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof MenuFragment).count());

        // the refresh after a questionnaire reset fails once the user has left Main
        server.stop();
        // Back finishes Main before the broadcast arrives, so the failing refresh meets a screen
        // that is already closing.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // This broadcast starts a refresh, which fails because the server has been stopped.
        main.sendBroadcast(new Intent("ACTION_QUESTIONNAIRE_RESET"));
        // Fifty rounds of idling the main looper with 20 ms sleeps give the failed request about
        // one second to return and run its callbacks.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // No text for the dialog action means no error dialog was shown for the closed screen.
        assertNull(dialogText(R.id.DS_action));
    }

    @Test
    public void theLastTaskFinishedMarksItDoneAndShowsAllSubmitted() {
        long now = System.currentTimeMillis();
        // All six tasks except tapping were submitted a day ago, so the questionnaire is recent
        // and no prompt is shown.
        for (String task : new String[]{"QUESTIONNAIRE", "WRITING_TEST", "SPEECH_TEST", "BREATH_TEST",
                "ARMLIFT_TEST", "STEP_TEST"}) {
            server.addTaskSubmission(PHONE, task, now - DAY);
        }
        MainActivity main = startAtMain(PHONE, "secret1");
        assertNull(dialogText(R.id.DITC_title));
        View tapping = main.findViewById(R.id.AM_tapping);
        assertEquals(View.INVISIBLE, tapping.findViewById(R.id.LAC_done).getVisibility());

        // Finishing tapping by broadcast marks it done with today's date, and since every task is
        // now submitted the all-submitted dialog follows.
        main.sendBroadcast(new Intent("ACTION_FINISH_REMOTE_TASK").putExtra("TASK_ID", TaskId.TAPPING_TEST));
        waitUntil(() -> tapping.findViewById(R.id.LAC_done).getVisibility() == View.VISIBLE);
        assertEquals(new SimpleDateFormat(main.getString(R.string.date_format)).format(new Date()),
                text(tapping, R.id.LAC_date));
        assertEquals(main.getString(R.string.all_submitted), dialogText(R.id.DS_title));
    }

    @Test
    public void logOutForgetsTheCredentialsAndReturnsToLogin() {
        MainActivity main = startAtMain(PHONE, "secret1");
        openMenu(main).findViewById(R.id.MF_LL_logout).performClick();

        Intent login = nextIntent();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Logout clears both stored keys, so the next splash run ends at login instead of Main.
        assertNull(AppDriver.prefs().getStringSharedPreference("als_phone", null));
        assertNull(AppDriver.prefs().getStringSharedPreference("als_password", null));

        Robolectric.buildActivity(SplashActivity.class).setup();
        next(LoginActivity.class);
    }

    @Test
    public void questionnaireResetReachesTheServerAndMainRefreshes() throws Exception {
        // Seeds one answer through the server's own API, so the reset dialog has a question to
        // list, shown as "\n*Walking".
        post("api/tasks/questionnaires", "{\"answers\":[{\"questionId\":\"7\",\"questionName\":\"Walking\",\"answer\":\"0\"}]}");
        MainActivity main = startAtMain(PHONE, "secret1");
        // Hidden only after Main has loaded, so only the refresh that follows the reset can show
        // the change.
        server.setTaskVisibility(PHONE, "STEP_TEST", "HIDE");

        View menu = openMenu(main);
        View reset = menu.findViewById(R.id.MF_LL_reset);
        assertTrue(reset.isEnabled());
        reset.performClick();
        assertEquals(main.getString(R.string.will_be_restored, "\n*Walking"), dialogText(R.id.DRQ_content));
        clickInDialog(R.id.DRQ_reset);

        waitForDialog(R.id.DS_title, main.getString(R.string.restored));
        // The server's questionnaire visibility no longer contains "hide" after the reset, read
        // through a separate session.
        assertFalse(post("api/tasks/questionnaires/visibility", "{}").contains("hide"));
        // The refresh picks up the hidden STEP_TEST and moves the mobility card to the archive.
        waitUntil(() -> main.findViewById(R.id.AM_mobility).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.AM_arch_mobility).getVisibility());
        // The reset item is expected to be disabled afterwards.
        assertFalse(openMenu(main).findViewById(R.id.MF_LL_reset).isEnabled());
    }

    @Test
    public void menuItemsStartTheirIntentsAndTheAboutScreensOpen() {
        MainActivity main = startAtMain(PHONE, "secret1");
        View menu = openMenu(main);

        menu.findViewById(R.id.MF_LL_contact).performClick();
        // The contact item starts a chooser, so the mail intent itself is read from the
        // EXTRA_INTENT of the started intent.
        Intent contact = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:contact@support.example", contact.getDataString());
        menu.findViewById(R.id.MF_LL_privacy_policy).performClick();
        assertTrue(started(main).getDataString().endsWith("/privacy-policy/"));
        menu.findViewById(R.id.MF_LL_terms_and_conditions).performClick();
        assertTrue(started(main).getDataString().endsWith("/terms-and-conditions/"));
        menu.findViewById(R.id.MF_LL_share).performClick();
        Intent share = started(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.share_body), share.getStringExtra(Intent.EXTRA_TEXT));
        menu.findViewById(R.id.MF_LL_about_us).performClick();
        // About us expands a box in place instead of starting a screen.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.MF_about_us_box).getVisibility());

        menu.findViewById(R.id.MF_LL_about_this_app).performClick();
        AboutThisAppActivity aboutApp = next(AboutThisAppActivity.class);
        assertEquals("Version 3.2.0", text(aboutApp, R.id.AATA_app_version));
        assertEquals(main.getString(R.string.layout_about_this_app_content), text(aboutApp, R.id.AATA_content));
        View aboutAppMenu = openMenu(aboutApp);
        // The about-this-app screen hides its own entry in that screen's menu.
        assertEquals(View.GONE, aboutAppMenu.findViewById(R.id.MF_LL_about_this_app).getVisibility());

        aboutAppMenu.findViewById(R.id.MF_LL_about_prize_4_life).performClick();
        AboutPrize4LifeActivity aboutOrg = next(AboutPrize4LifeActivity.class);
        assertEquals(main.getString(R.string.layout_about_organisation_content), text(aboutOrg, R.id.AAP_content));
        // The organisation screen's web button opens the organisation's site.
        aboutOrg.findViewById(R.id.AAP_go_to_web).performClick();
        assertEquals("http://org-site.example", started(aboutOrg).getDataString());
    }
}
