/*
 * Drives the forgot-password flow under Robolectric against a BackendServer that is started fresh
 * for each test and seeded with one patient whose password is "secret1". askForCode opens the
 * reset screen from the login screen's link and submits a number. chooseNew goes on to the
 * new-password screen and fills in the code and both password fields; when no code is given it
 * uses the one the server last sent by SMS. logIn types credentials into a new login screen. The
 * tests then check the stored password, the saved prefs and which dialog or screen follows.
 */
package com.jaldazo.healthcare;

import static com.jaldazo.healthcare.AppDriver.dialogText;
import static com.jaldazo.healthcare.AppDriver.next;
import static com.jaldazo.healthcare.AppDriver.type;
import static com.jaldazo.healthcare.AppDriver.waitForDialog;
import static com.jaldazo.healthcare.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import backend.BackendServer;
import com.jaldazo.healthcare.ui.activity.MainActivity;
import com.jaldazo.healthcare.ui.activity.forgot_password.PasswordChooseNewActivity;
import com.jaldazo.healthcare.ui.activity.forgot_password.PasswordForgotActivity;
import com.jaldazo.healthcare.ui.activity.login_and_register.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /**
     * The tests type only the last ten digits, but the server is seeded and queried with the
     * leading 1, so lastSmsCode and patient are looked up by this full form.
     */
    private static final String PHONE = "15551234567";

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps a password changed by one test from reaching the next, since
        // tearDown stops each one.
        server = AppDriver.startServer();
        server.addPatient(PHONE, "secret1", "Dana");
    }

    @After
    public void tearDown() {
        // Runs after every test, failing ones included, so the server is stopped before the next
        // setUp starts another.
        server.stop();
    }

    /** From the login screen's link, asks for a reset code for the number typed after the US prefix. */
    private PasswordForgotActivity askForCode(String number) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.AL_forgot_password).performClick();
        // The click only starts the reset screen; next is used to get hold of that started
        // activity so its fields can be filled.
        PasswordForgotActivity forgot = next(PasswordForgotActivity.class);
        type(forgot, R.id.AFP_phone, number);
        forgot.findViewById(R.id.AFP_send).performClick();
        return forgot;
    }

    private PasswordChooseNewActivity chooseNew(String code, String password, String repeat) {
        // Always asks for the seeded patient's number, so a null code can be filled below from
        // server.lastSmsCode(PHONE).
        askForCode("5551234567");
        PasswordChooseNewActivity choose = next(PasswordChooseNewActivity.class);
        // Null means "use the code the server really sent"; any other string is typed as given,
        // which is how a wrong code such as "0000" is sent.
        type(choose, R.id.ECL_code, code == null ? server.lastSmsCode(PHONE) : code);
        type(choose, R.id.NPA_password, password);
        type(choose, R.id.NPA_repeat_password, repeat);
        return choose;
    }

    /**
     * Static because it needs no server state; each call builds a new login screen, so the two
     * logins in the first test start from empty fields.
     */
    private static LoginActivity logIn(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.AL_phone, "5551234567");
        type(login, R.id.AL_password, password);
        login.findViewById(R.id.AL_login).performClick();
        return login;
    }

    @Test
    public void resetWithTheSmsCodeThenLogInWithTheNewPassword() {
        PasswordChooseNewActivity choose = chooseNew(null, "newpass7", "newpass7");
        Button send = (Button) choose.findViewById(R.id.NPA_send);
        // The code is genuine and both passwords match, so the form must already allow sending.
        assertTrue(send.isEnabled());
        send.performClick();

        String logIn = choose.getString(R.string.log_in);
        // After a successful reset the same button is relabelled with the log-in text. Waiting on
        // the label instead of a fixed delay gives the asynchronous request the time it needs.
        waitUntil(() -> logIn.equals(send.getText().toString()));
        assertTrue(choose.findViewById(R.id.ECL_done).isActivated());
        // The second click on the relabelled button logs in, and the new password is then expected
        // under "als_password".
        send.performClick();
        next(MainActivity.class);
        assertEquals("newpass7", AppDriver.prefs().getStringSharedPreference("als_password", null));

        // The old password must now fail: the try-again dialog appears and no screen is started.
        LoginActivity old = logIn("secret1");
        waitForDialog(R.id.DS_action, old.getString(R.string.login_try_again));
        assertNull(shadowOf(old).getNextStartedActivity());

        logIn("newpass7");
        next(MainActivity.class);
    }

    @Test
    public void unknownPhoneShowsTheSorryDialogAndStays() {
        // This number is not among the seeded patients, so the request is expected to be refused.
        PasswordForgotActivity forgot = askForCode("5559999999");

        waitForDialog(R.id.DS_action, forgot.getString(R.string.forgot_not_succeed));
        assertEquals(forgot.getString(R.string.sorry), dialogText(R.id.DS_title));
        assertNull(shadowOf(forgot).getNextStartedActivity());
        // Looked up with the leading 1, matching how the server keys its patients.
        assertNull(server.lastSmsCode("15559999999"));
    }

    @Test
    public void wrongCodeLeavesThePasswordAsItWas() {
        // The replacement's codes are 1000..9999, so this one never matches.
        PasswordChooseNewActivity choose = chooseNew("0000", "newpass7", "newpass7");
        Button send = (Button) choose.findViewById(R.id.NPA_send);
        send.performClick();

        waitForDialog(R.id.DS_action, choose.getString(R.string.reset_try_again));
        // A failed reset keeps the send label instead of switching to log in, and the server still
        // holds the seeded password.
        assertEquals(choose.getString(R.string.layout_send), send.getText().toString());
        assertEquals("secret1", server.patient(PHONE).password);
    }

    @Test
    public void passwordsThatDifferAreRefusedByTheForm() {
        PasswordChooseNewActivity choose = chooseNew(null, "newpass7", "newpass8");
        TextView repeat = (TextView) choose.findViewById(R.id.NPA_repeat_password);
        // With "newpass7" and "newpass8" the form refuses to enable sending.
        assertFalse(choose.findViewById(R.id.NPA_send).isEnabled());

        // Focus is moved from the repeat field to the password field, and the mismatch error is
        // checked after that move.
        choose.findViewById(R.id.NPA_password).requestFocus();
        // The support library's TextInputLayout holds its EditText inside an inner frame, so the
        // layout that carries the error is the field's grandparent.
        TextInputLayout layout = (TextInputLayout) repeat.getParent().getParent();
        assertEquals(choose.getString(R.string.password_not_the_same), String.valueOf(layout.getError()));

        repeat.requestFocus();
        // Pressing Done on the keyboard is a second way to submit. Taking the latest dialog first
        // lets the assertion show that no new dialog was opened.
        Dialog before = ShadowDialog.getLatestDialog();
        repeat.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A request would have put up the progress dialog at once.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals("secret1", server.patient(PHONE).password);
    }
}
