/*
 * Checks the ways a patient gets logged in against a fresh BackendServer seeded with one patient:
 * typing credentials on the login screen, starting at the splash screen with stored credentials,
 * and a direct RequestHelper call after the server has expired every session. Each test reads the
 * result from the next started screen, a shown dialog, the stored prefs, or the task list handed
 * to the success callback.
 */
package com.jaldazo.healthcare;

import static com.jaldazo.healthcare.AppDriver.next;
import static com.jaldazo.healthcare.AppDriver.startAtMain;
import static com.jaldazo.healthcare.AppDriver.typeAndLogIn;
import static com.jaldazo.healthcare.AppDriver.waitForDialog;
import static com.jaldazo.healthcare.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import backend.BackendServer;
import com.jaldazo.healthcare.api.RequestHelper;
import com.jaldazo.healthcare.ui.activity.MainActivity;
import com.jaldazo.healthcare.ui.activity.SplashActivity;
import com.jaldazo.healthcare.ui.activity.login_and_register.LoginActivity;

import healthcare.jaldazo.com.models.TaskStatus;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String PHONE = "15551234567";

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, stopped in tearDown, keeps one test's sessions and visibility
        // changes out of the next.
        server = AppDriver.startServer();
        server.addPatient(PHONE, "secret1", "Dana");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void patientLogsInAndSeesTheTasksTheServerLists() {
        // Hiding STEP_TEST on the server is tied by the assertions below to the mobility card: the
        // active card is GONE and the archived one is shown, while tapping stays visible.
        server.setTaskVisibility(PHONE, "STEP_TEST", "HIDE");
        typeAndLogIn("5551234567", "secret1");

        MainActivity main = next(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.AM_tapping).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.AM_mobility).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.AM_arch_mobility).getVisibility());
        // Only ten digits were typed, yet the stored phone has the leading 1; the stored user name
        // comes from the server's patient record.
        assertEquals(PHONE, AppDriver.prefs().getStringSharedPreference("als_phone", null));
        assertEquals("Dana", AppDriver.prefs().getStringSharedPreference("als_user", null));
    }

    @Test
    public void passwordWithAmpersandAndPlusLogsInFromLoginSplashAndExpiredSession() {
        // In URL-encoded form data "&" splits fields and "+" decodes to a space, so this password
        // only works if each of the three paths below encodes it.
        server.addPatient("15557654321", "pass&word+1", "Noa");
        typeAndLogIn("5557654321", "pass&word+1");
        next(MainActivity.class);
        // Second path: the splash screen logs in with the stored credentials.
        startAtMain("15557654321", "pass&word+1");

        // Third path: after expiry, the tasks request has to log in again with the stored password
        // before it can succeed.
        server.expireSessions();
        // A one-element array lets the callback lambda hand back its result, since lambdas can
        // only capture effectively final locals; waitUntil then polls for it.
        final List<?>[] answer = new List<?>[1];
        RequestHelper.getTasksInfo("https://tasks-api.example/als/api/tasks/visibility",
                RuntimeEnvironment.getApplication(), (info, tasks) -> answer[0] = tasks,
                (info, error) -> { throw new AssertionError(error); });
        waitUntil(() -> answer[0] != null);
        // Six tasks are expected in the list, even with this special password.
        assertEquals(6, answer[0].size());
    }

    @Test
    public void wrongPasswordShowsTheWentWrongDialogAndStays() {
        LoginActivity login = typeAndLogIn("5551234567", "wrong12");

        // A wrong password brings up the try-again dialog.
        waitForDialog(R.id.DS_action, login.getString(R.string.login_try_again));
        assertNull(shadowOf(login).getNextStartedActivity());
        // The login screen stays open and nothing new is started.
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyPhoneIsRefusedWithoutARequest() {
        LoginActivity login = typeAndLogIn("", "secret1");

        // An empty phone leaves the login button disabled, so the click does nothing.
        assertFalse(login.findViewById(R.id.AL_login).isEnabled());
        // The condition is already true, so this serves as a short pause in which any request the
        // click started would have had time to show a dialog.
        waitUntil(50, () -> true);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void splashWithStoredCredentialsArrivesAtMain() {
        // There are no assertions of its own here; the test passes or fails on startAtMain
        // reaching Main.
        startAtMain(PHONE, "secret1");
    }

    @Test
    public void splashWithWrongStoredCredentialsArrivesAtLogin() {
        // Stored credentials that the server rejects send the splash screen to login instead of
        // Main.
        AppDriver.storeCredentials(PHONE, "forgotten");
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(LoginActivity.class);
    }

    @Test
    public void requestWithAnExpiredSessionLogsInAgainAndIsSentAgain() {
        startAtMain(PHONE, "secret1");
        // The session cookie is kept in the "HttpSharedPreferences" file under JSESSIONID; it is
        // read before expiry so it can be compared afterwards.
        String oldSession = RuntimeEnvironment.getApplication()
                .getSharedPreferences("HttpSharedPreferences", 0).getString("JSESSIONID", null);
        server.expireSessions();

        final List<?>[] answer = new List<?>[1];
        RequestHelper.getTasksInfo("https://tasks-api.example/als/api/tasks/visibility",
                RuntimeEnvironment.getApplication(), (info, tasks) -> answer[0] = tasks,
                (info, error) -> { throw new AssertionError(error); });
        waitUntil(() -> answer[0] != null);

        assertEquals(6, answer[0].size());
        // The items are parsed into TaskStatus objects, not left as raw data.
        assertTrue(answer[0].get(0) instanceof TaskStatus);
        // A different session id shows the client logged in again and then resent the request,
        // rather than reusing the expired session.
        assertFalse(oldSession.equals(RuntimeEnvironment.getApplication()
                .getSharedPreferences("HttpSharedPreferences", 0).getString("JSESSIONID", null)));
    }
}
