/*
 * Runs the sign-up screens against a local backend. It covers the phone check, the SMS code, the
 * personal data form, and the diagnosis form with its location permission. It also covers the
 * branch for an existing phone and a legacy user known by email who completes missing data under a
 * new phone. Helpers drive the app's search-and-pick dialogs and its date picker, whose year,
 * month and day ListViews each have a padding row at both ends. They also act as the OS permission
 * screen, taking its started intent and returning results to the asking screen. Most tests start a
 * screen mid-flow with extras, then check the stored patient, the dialog message, or whether Next
 * is enabled.
 */
package com.jaldazo.healthcare;

import static com.jaldazo.healthcare.AppDriver.clickInDialog;
import static com.jaldazo.healthcare.AppDriver.next;
import static com.jaldazo.healthcare.AppDriver.text;
import static com.jaldazo.healthcare.AppDriver.type;
import static com.jaldazo.healthcare.AppDriver.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.support.design.widget.TextInputLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import com.jaldazo.healthcare.ui.activity.MainActivity;
import com.jaldazo.healthcare.ui.activity.SplashActivity;
import com.jaldazo.healthcare.ui.activity.forgot_password.PasswordForgotActivity;
import com.jaldazo.healthcare.ui.activity.login_and_register.LoginActivity;
import com.jaldazo.healthcare.ui.activity.login_and_register.RegisterAbsentPersonalDataActivity;
import com.jaldazo.healthcare.ui.activity.login_and_register.RegisterActivationCodeActivity;
import com.jaldazo.healthcare.ui.activity.login_and_register.RegisterDiagnosisDataActivity;
import com.jaldazo.healthcare.ui.activity.login_and_register.RegisterPersonalDataActivity;
import com.jaldazo.healthcare.ui.activity.login_and_register.RegisterPhoneVerifyActivity;
import com.jaldazo.healthcare.utils.ALSUtilities;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Started empty for each test; tests add any patient they need.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** In the picker showing, searches for the query, takes the first match and presses Done. */
    private static void pick(String query) {
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TextView) picker.findViewById(R.id.DP_search)).setText(query);
        ((ListView) picker.findViewById(R.id.DP_list)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.DP_done).performClick();
    }

    /** In the date picker showing (its latest year is this one), taps the year and presses OK. */
    private static void pickYear(int year) {
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView years = picker.findViewById(R.id.DPD_year);
        // A padding row at both ends; the last year is the current one.
        int position = year - Calendar.getInstance().get(Calendar.YEAR) + years.getCount() - 2;
        years.performItemClick(null, position, 0);
        picker.findViewById(R.id.DPD_ok).performClick();
    }

    /** The OS asks the user on its own screen, the user allows all, and the OS answers the screen. */
    private static void allowRequestedPermissions(Activity screen) {
        answerRequestedPermissions(screen, true);
    }

    private static void answerRequestedPermissions(Activity screen, boolean allow) {
        // Robolectric records the permission request as a started activity, and the requested
        // names are read from its extra.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // When allowing, results stays all zeros, which is PERMISSION_GRANTED, and the shadow
        // application really grants the names so that later checks pass; denying fills
        // PERMISSION_DENIED and grants nothing.
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // The screen receives the names and results as the OS's permission screen returning them.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private static void pressClose(int expectedMessage) {
        waitForDialog(R.id.DS_action, RuntimeEnvironment.getApplication().getString(expectedMessage));
        clickInDialog(R.id.DS_close);
    }

    private static int year(long epochMs) {
        Calendar c = Calendar.getInstance();
        // The year is taken in the default calendar's zone.
        c.setTimeInMillis(epochMs);
        return c.get(Calendar.YEAR);
    }

    @Test
    public void newUserRegistersFromThePhoneCheckToMain() {
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.AL_register).performClick();
        RegisterPhoneVerifyActivity verify = next(RegisterPhoneVerifyActivity.class);
        // The prefix starts as the United States.
        assertEquals("United States (+1)", text(verify, R.id.PVA_prefix));
        verify.findViewById(R.id.PVA_prefix_layout).performClick();
        pick("Israel");
        assertEquals("Israel (+972)", text(verify, R.id.PVA_prefix));
        // With the +972 prefix, this number is known to the server as 972501234567: the prefix,
        // then the number without its leading 0.
        type(verify, R.id.PVA_phone, "0501234567");
        verify.findViewById(R.id.PVA_check).performClick();

        RegisterActivationCodeActivity activation = next(RegisterActivationCodeActivity.class);
        String code = server.lastSmsCode("972501234567");
        // A wrong code is chosen to surely differ from the real one (4321 if the real code is
        // 1234, else 1234), and with it Start stays disabled.
        type(activation, R.id.ECL_code, code.equals("1234") ? "4321" : "1234");
        assertFalse(activation.findViewById(R.id.ACA_start).isEnabled());
        type(activation, R.id.ECL_code, code);
        activation.findViewById(R.id.ACA_start).performClick();

        RegisterPersonalDataActivity personal = next(RegisterPersonalDataActivity.class);
        type(personal, R.id.PDA_username, "Dana Levi");
        type(personal, R.id.PDA_password, "secret1");
        type(personal, R.id.PDA_repeat_password, "secret1");
        personal.findViewById(R.id.PDA_birth_year).performClick();
        pickYear(1970);
        personal.findViewById(R.id.PDA_gender).performClick();
        // Height in feet and inches: 5 and 10 are sent as 177 centimetres.
        personal.findViewById(R.id.PDA_inch).performClick();
        type(personal, R.id.PDA_height, "5");
        type(personal, R.id.PDA_height_inch, "10");
        personal.findViewById(R.id.PDA_country).performClick();
        pick("Israel");
        // The country's Done opens the language picker, whose Done goes on to the next step.
        pick("English");

        RegisterDiagnosisDataActivity diagnosis = next(RegisterDiagnosisDataActivity.class);
        // Ticking diagnosed enables the diagnosis date, whose picker then takes the year.
        diagnosis.findViewById(R.id.DDA_is_diagnozed).performClick();
        diagnosis.findViewById(R.id.DDA_date).performClick();
        pickYear(2020);
        type(diagnosis, R.id.DDA_comments, "Weak left hand");
        // The last known GPS fix, which the server stores as "32.08 34.78".
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.08);
        fix.setLongitude(34.78);
        shadowOf((LocationManager) diagnosis.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        diagnosis.findViewById(R.id.DDA_submit).performClick();
        // Submitting asks for permissions first, and registration goes on once they are answered.
        allowRequestedPermissions(diagnosis);
        pressClose(R.string.register_success);

        next(MainActivity.class);
        BackendServer.Patient patient = server.patient("972501234567");
        assertEquals("Dana Levi", patient.displayName);
        assertEquals("secret1", patient.password);
        assertEquals(1, patient.gender);
        assertEquals(1970, year(patient.birthday));
        assertEquals("177", patient.height); // 5 ft 10 in = 70 in, (int) (70 * 2.54)
        assertEquals("Israel", patient.country);
        assertEquals("en", patient.motherTongue);
        assertEquals("PATIENT", patient.userType);
        assertEquals(2020, year(patient.diagnoseDate));
        assertEquals("Weak left hand", patient.comments);
        assertEquals("32.08 34.78", patient.location);
        // The registered phone is kept in shared preferences under als_phone.
        assertEquals("972501234567", AppDriver.prefs().getStringSharedPreference("als_phone", null));
    }

    @Test
    public void existingPhoneGetsTheUserExistsDialogLeadingToLoginOrForgotPassword() {
        server.addPatient("15551234567", "secret1", "Dana");
        // The default +1 prefix turns 5551234567 into 15551234567, the phone of the patient just
        // added.
        RegisterPhoneVerifyActivity verify = Robolectric.buildActivity(RegisterPhoneVerifyActivity.class).setup().get();
        type(verify, R.id.PVA_phone, "5551234567");
        verify.findViewById(R.id.PVA_check).performClick();

        waitForDialog(R.id.DET_content, verify.getString(R.string.phone_exist));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A phone that already exists gets no SMS code.
        assertNull(server.lastSmsCode("15551234567"));
        // No leads to password recovery and yes to login; both are read from the same dialog,
        // after which the phone screen is finishing.
        dialog.findViewById(R.id.DET_no).performClick();
        next(PasswordForgotActivity.class);
        dialog.findViewById(R.id.DET_yes).performClick();
        next(LoginActivity.class);
        assertTrue(verify.isFinishing());
    }

    @Test
    public void personalDataFormRefusesShortNameShortPasswordDifferentPasswordsAndNoHeight() {
        // Country, language and birth year are filled first, so that only the typed fields decide
        // whether Next is enabled.
        RegisterPersonalDataActivity personal = Robolectric.buildActivity(RegisterPersonalDataActivity.class,
                new Intent().putExtra("phone", "15551234567")).setup().get();
        personal.findViewById(R.id.PDA_country).performClick();
        pick("Israel");
        pick("English");
        personal.findViewById(R.id.PDA_birth_year).performClick();
        pickYear(1980);
        type(personal, R.id.PDA_username, "Dana");
        type(personal, R.id.PDA_password, "secret1");
        type(personal, R.id.PDA_repeat_password, "secret1");
        type(personal, R.id.PDA_height, "170");
        assertTrue(personal.findViewById(R.id.PDA_next).isEnabled());

        // Each case breaks one field, checks the message, and restores its good value, so the next
        // case starts from a valid form.
        refused(personal, R.id.PDA_username, "Al", "Dana",
                personal.getResources().getQuantityString(R.plurals.too_short_name, 3));
        refused(personal, R.id.PDA_password, "abc", "secret1",
                personal.getResources().getQuantityString(R.plurals.enter_longer_password, 6));
        refused(personal, R.id.PDA_repeat_password, "secret2", "secret1", personal.getString(R.string.password_not_the_same));
        refused(personal, R.id.PDA_height, "", "170", personal.getString(R.string.enter_height));
    }

    @Test
    public void personalDataNextNeedsBirthYearCountryAndLanguageToo() {
        RegisterPersonalDataActivity personal = Robolectric.buildActivity(RegisterPersonalDataActivity.class,
                new Intent().putExtra("phone", "15551234567")).setup().get();
        type(personal, R.id.PDA_username, "Dana");
        type(personal, R.id.PDA_password, "secret1");
        type(personal, R.id.PDA_repeat_password, "secret1");
        type(personal, R.id.PDA_height, "170");
        // Inch then cm leaves the height in centimetres, so 170 stays valid; Next is disabled only
        // for the missing birth year, country and language.
        personal.findViewById(R.id.PDA_inch).performClick();
        personal.findViewById(R.id.PDA_cm).performClick();
        assertFalse(personal.findViewById(R.id.PDA_next).isEnabled());
        // Next checks every field itself too.
        personal.findViewById(R.id.PDA_next).performClick();
        // No screen is started.
        assertNull(shadowOf(personal).getNextStartedActivity());
    }

    /** The bad value disables Next and, once the field loses focus, shows the message on it. */
    private static void refused(Activity screen, int id, String bad, String good, String message) {
        type(screen, id, bad);
        assertFalse(screen.findViewById(R.id.PDA_next).isEnabled());
        // Focus moves to another field so that this one loses focus and shows its error; for the
        // username field that other field is the password.
        screen.findViewById(id == R.id.PDA_username ? R.id.PDA_password : R.id.PDA_username).requestFocus();
        TextView field = screen.findViewById(id);
        // The message is read from the TextInputLayout that is the field's grandparent.
        assertEquals(message, String.valueOf(((TextInputLayout) field.getParent().getParent()).getError()));
        type(screen, id, good);
        assertTrue(screen.findViewById(R.id.PDA_next).isEnabled());
    }

    @Test
    public void registrationRefusedOrFailedShowsTheRegistrationMessage() {
        server.addPatient("15551234567", "secret1", "Dana");
        // The extras stand for the earlier steps, here with the phone of a patient who already
        // exists.
        Intent typed = new Intent().putExtra("phone", "15551234567").putExtra("userName", "Other")
                .putExtra("password", "secret2").putExtra("repeatPassword", "secret2").putExtra("birth_year", "1980")
                .putExtra("height", "170").putExtra("country", "Israel").putExtra("tongue", "en");
        RegisterDiagnosisDataActivity diagnosis = Robolectric.buildActivity(RegisterDiagnosisDataActivity.class, typed)
                .setup().get();
        diagnosis.findViewById(R.id.DDA_submit).performClick();
        allowRequestedPermissions(diagnosis);
        pressClose(R.string.register_try_again);
        // The refused registration leaves the existing patient's password unchanged.
        assertEquals("secret1", server.patient("15551234567").password);

        // With the server stopped, the failed request shows the same try-again message.
        server.stop();
        diagnosis.findViewById(R.id.DDA_submit).performClick();
        allowRequestedPermissions(diagnosis);
        waitForDialog(R.id.DS_action, diagnosis.getString(R.string.register_try_again));
    }

    @Test
    public void deniedLocationStillRegistersWithoutALocation() {
        Intent typed = new Intent().putExtra("phone", "15551234567").putExtra("userName", "Dana")
                .putExtra("password", "secret1").putExtra("repeatPassword", "secret1").putExtra("birth_year", "1980")
                .putExtra("height", "170").putExtra("country", "Israel").putExtra("tongue", "en");
        RegisterDiagnosisDataActivity diagnosis = Robolectric.buildActivity(RegisterDiagnosisDataActivity.class, typed)
                .setup().get();
        diagnosis.findViewById(R.id.DDA_submit).performClick();
        // Registration succeeds without the location permission, and the server stores no
        // location.
        answerRequestedPermissions(diagnosis, false);
        pressClose(R.string.register_success);
        next(MainActivity.class);
        assertNull(server.patient("15551234567").location);

        // The legacy path also completes with the permission denied, keeping the typed height of
        // 165.
        RegisterAbsentPersonalDataActivity absent = legacyUserAtTheMissingData("15557654321");
        answerRequestedPermissions(absent, false);
        pressClose(R.string.register_success);
        next(MainActivity.class);
        assertEquals("165", server.patient("15557654321").height);
    }

    @Test
    public void legacyUserRetriesAfterARefusedRegistration() {
        // The new phone already belongs to another patient, so this registration is refused.
        server.addPatient("15557654321", "secret2", "Other");
        RegisterAbsentPersonalDataActivity absent = legacyUserAtTheMissingData("15557654321");
        allowRequestedPermissions(absent);
        pressClose(R.string.register_try_again);
        // The refused dialog is kept so that the retry's dialog, with the same message, can be
        // told apart from it.
        Dialog refused = ShadowDialog.getLatestDialog();

        absent.findViewById(R.id.APDA_next).performClick();
        allowRequestedPermissions(absent);
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != refused
                && absent.getString(R.string.register_try_again).equals(AppDriver.dialogText(R.id.DS_action)));
        // After a refused registration the stored email is kept, whereas a successful one removes
        // it.
        assertEquals("dana@example.com", AppDriver.prefs().getStringSharedPreference("als_email", null));
    }

    /** A legacy user known by email has typed a new phone's code and fills in the missing data. */
    private RegisterAbsentPersonalDataActivity legacyUserAtTheMissingData(String phone) {
        // The legacy patient is stored under a different phone and is known by email; the
        // preferences hold the email and password as the app's saved login.
        BackendServer.Patient legacy = new BackendServer.Patient();
        legacy.phone = "15550000001";
        legacy.email = "dana@example.com";
        legacy.password = "secret1";
        legacy.displayName = "Dana";
        legacy.userType = "PATIENT";
        server.addPatient(legacy);
        AppDriver.prefs().putStringSharedPreference("als_email", "dana@example.com");
        AppDriver.prefs().putStringSharedPreference("als_password", "secret1");
        RegisterAbsentPersonalDataActivity absent = Robolectric.buildActivity(RegisterAbsentPersonalDataActivity.class,
                new Intent().putExtra("phone", phone)).setup().get();
        type(absent, R.id.APDA_height, "165");
        absent.findViewById(R.id.APDA_country).performClick();
        pick("Israel");
        // The language picker's Done submits the form, which is why callers answer the permission
        // request right after.
        pick("English");
        return absent;
    }

    @Test
    public void legacyUserWithAStoredEmailCompletesTheMissingDataFromTheSplash() {
        BackendServer.Patient legacy = new BackendServer.Patient();
        legacy.phone = "15550000001";
        legacy.email = "dana@example.com";
        legacy.password = "secret1";
        legacy.displayName = "Dana";
        legacy.userType = "PATIENT";
        server.addPatient(legacy);
        // The welcome flag is set, and the saved email routes the splash screen to the phone
        // check.
        AppDriver.prefs().putBooleanSharedPreference("als_welcome_text", true);
        AppDriver.prefs().putStringSharedPreference("als_email", "dana@example.com");
        AppDriver.prefs().putStringSharedPreference("als_password", "secret1");

        Robolectric.buildActivity(SplashActivity.class).setup();
        RegisterPhoneVerifyActivity verify = next(RegisterPhoneVerifyActivity.class);
        // The dialog that opens over the phone screen is closed before typing.
        clickInDialog(R.id.DU_close);
        type(verify, R.id.PVA_phone, "5557654321");
        verify.findViewById(R.id.PVA_check).performClick();
        RegisterActivationCodeActivity activation = next(RegisterActivationCodeActivity.class);
        type(activation, R.id.ECL_code, server.lastSmsCode("15557654321"));
        activation.findViewById(R.id.ACA_start).performClick();

        RegisterAbsentPersonalDataActivity absent = next(RegisterAbsentPersonalDataActivity.class);
        type(absent, R.id.APDA_height, "165");
        absent.findViewById(R.id.APDA_country).performClick();
        pick("Israel");
        pick("English");
        allowRequestedPermissions(absent);
        pressClose(R.string.register_success);

        next(MainActivity.class);
        // The patient moves to the new phone: the old record is gone, the new one keeps the email
        // and password, and the saved email is removed.
        assertNull(server.patient("15550000001"));
        BackendServer.Patient patient = server.patient("15557654321");
        assertEquals("165", patient.height);
        assertEquals("Israel", patient.country);
        assertEquals("en", patient.motherTongue);
        assertEquals("dana@example.com", patient.email);
        assertEquals("secret1", patient.password);
        assertFalse(AppDriver.prefs().contains("als_email"));
    }

    @Test
    public void diagnosisDatePickerOffersTwelveMonthsAndKeepsTheDayInTheMonth() {
        RegisterDiagnosisDataActivity diagnosis = Robolectric.buildActivity(RegisterDiagnosisDataActivity.class,
                new Intent().putExtra("birth_year", "1980")).setup().get();
        diagnosis.findViewById(R.id.DDA_is_diagnozed).performClick();
        diagnosis.findViewById(R.id.DDA_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView years = picker.findViewById(R.id.DPD_year);
        ListView months = picker.findViewById(R.id.DPD_month);
        ListView days = picker.findViewById(R.id.DPD_day);

        // Position 21 is 2000: one padding row, then 1980 at position 1.
        years.performItemClick(null, 2000 - 1980 + 1, 0);
        // the tapped list snaps to it once laid out: the row above the year 2000 goes to the top
        View root = picker.getWindow().getDecorView();
        // Measuring and laying out at the current size applies the list's pending scroll, so the
        // snap can be read back.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        assertEquals(2000 - 1980, years.getFirstVisiblePosition());
        // Twelve months plus the two padding rows.
        assertEquals(12 + 2, months.getCount());
        // Position 12, count minus 2, is the last month, and day position 31 is the 31st.
        months.performItemClick(null, months.getCount() - 2, 0);
        days.performItemClick(null, 31, 0);
        // a padding row picks nothing, and April keeps the day within its 30 days
        days.performItemClick(null, 0, 0);
        // Position 4 is April, since January is at 1.
        months.performItemClick(null, 4, 0);
        picker.findViewById(R.id.DPD_ok).performClick();
        // Month 3 is April counted from 0, and the day 31 becomes April's last day, 30.
        assertEquals(ALSUtilities.getHumanReadableDate(2000, 3, 30), text(diagnosis, R.id.DDA_date));
    }
}
