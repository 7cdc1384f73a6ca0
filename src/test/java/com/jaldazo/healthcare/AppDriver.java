package com.jaldazo.healthcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;
import com.jaldazo.healthcare.ui.activity.MainActivity;
import com.jaldazo.healthcare.ui.activity.SplashActivity;
import com.jaldazo.healthcare.ui.activity.login_and_register.LoginActivity;
import healthcare.jaldazo.com.utils.ALSPreferencesManager;
import lorvelio.co.il.httpclient.utils.AppQueue;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app under Robolectric the way a user and the OS would: starts the backend
 * replacement and points the app at it, runs the main looper while the network answers, and opens
 * each screen the app starts.
 */
public final class AppDriver {

    private static final long TIMEOUT_MS = 20000;

    private AppDriver() {
    }

    /** A fresh backend replacement the app is pointed at, on a device in a known state. */
    public static BackendServer startServer() throws Exception {
        BackendServer server = BackendServer.start();
        System.setProperty("als.server", server.url());
        freshDevice();
        return server;
    }

    /** Forgets the app's singletons of an earlier test, which outlive it in the sandbox. */
    public static void freshDevice() throws Exception {
        nameNetworks();
        forget(ALSPreferencesManager.class, "sInstance");
        forget(AppQueue.class, "sInstance");
    }

    /** The names the OS gives its networks, which Robolectric's default ones lack. */
    private static void nameNetworks() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName",
                    info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    private static void forget(Class<?> type, String staticField) throws Exception {
        Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    public static ALSPreferencesManager prefs() {
        return ALSPreferencesManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The state a returning patient leaves behind: welcome seen and credentials stored. */
    public static void storeCredentials(String phone, String password) {
        prefs().putBooleanSharedPreference("als_welcome_text", true);
        prefs().putStringSharedPreference("als_phone", phone);
        prefs().putStringSharedPreference("als_password", password);
    }

    /** A returning patient starts the app: the splash logs in with the stored credentials and Main opens. */
    public static MainActivity startAtMain(String phone, String password) {
        storeCredentials(phone, password);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next(MainActivity.class);
    }

    /** Opens the login screen, fills in the phone and password and presses log in. */
    public static LoginActivity typeAndLogIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.AL_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.AL_password)).setText(password);
        login.findViewById(R.id.AL_login).performClick();
        return login;
    }

    /** Runs the main looper, letting stepMs of app time pass each round, until the condition holds. */
    public static void waitUntil(long stepMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void waitUntil(BooleanSupplier condition) {
        waitUntil(0, condition);
    }

    /** Waits for the next activity the app starts, checks its class and opens it. */
    public static <T extends Activity> T next(Class<T> expected) {
        Intent intent = nextIntent();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static Intent nextIntent() {
        final Intent[] next = new Intent[1];
        waitUntil(50, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        return next[0];
    }

    /** The OS hands the result of a finished screen back to the screen that started it. */
    public static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Types into a field as a user does: the screens only react to edits of the focused field. */
    public static void type(Activity screen, int id, String text) {
        TextView field = screen.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Draws the screen's frames, as the OS would, until the condition holds: a drawer moves as it is drawn. */
    public static void settle(Activity screen, BooleanSupplier condition) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        waitUntil(16, () -> {
            screen.getWindow().getDecorView().draw(canvas);
            return condition.getAsBoolean();
        });
    }

    /** Taps the bar's menu button and lets the side menu open. */
    public static View openMenu(Activity screen) {
        screen.findViewById(R.id.OS_open_menu).performClick();
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        settle(screen, () -> drawer.isDrawerOpen(GravityCompat.START));
        return screen.findViewById(R.id.nav_view);
    }

    /** Waits until the view of the dialog showing last shows the text. */
    public static void waitForDialog(int viewId, String text) {
        waitUntil(() -> text.equals(dialogText(viewId)));
    }

    public static void clickInDialog(int viewId) {
        ShadowDialog.getLatestDialog().findViewById(viewId).performClick();
    }

    /** The text of a view in the dialog showing last, or null when there is none. */
    public static String dialogText(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(viewId);
        return view == null ? null : view.getText().toString();
    }
}
