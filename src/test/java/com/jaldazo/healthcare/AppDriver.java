package com.jaldazo.healthcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import backend.BackendServer;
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
        forget(ALSPreferencesManager.class, "mHomeSharedPreferences");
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

    /** The text of a view in the dialog showing last, or null when there is none. */
    public static String dialogText(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(viewId);
        return view == null ? null : view.getText().toString();
    }
}
