/*
 * Launches the app through its launcher intent against the backend replacement. It then follows
 * each activity the app starts until none starts for QUIET_MS, and saves a PNG of the last screen.
 * Starting the server comes first, because AppDriver.startServer points the app at it and clears
 * singletons before any screen opens. A patient is created and its credentials stored only when
 * both system properties are given. Each opened screen is printed as it appears.
 */
package com.jaldazo.healthcare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): starts the backend replacement, launches the app as the launcher
 * would, follows every screen it opens until it settles, prints that screen and saves a picture
 * of it. With -Dphone=... -Dpassword=... that patient exists on the replacement and its
 * credentials are stored, as a returning patient's would be.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Counted in the 50 ms steps of the wait below: 8000 means 160 rounds in a row with no new
     * activity.
     */
    private static final long QUIET_MS = 8000;

    @Test
    public void start() throws Exception {
        BackendServer server = AppDriver.startServer();
        String phone = System.getProperty("phone");
        String password = System.getProperty("password");
        // Both properties are needed; with only one, the run starts as a new user with nothing
        // stored.
        if (phone != null && password != null) {
            server.addPatient(phone, password, "Start Patient");
            AppDriver.storeCredentials(phone, password);
        }

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launch);
        // An array so the lambda can add to it. Each round without a new activity adds 50, and
        // opening a screen resets it to 0.
        final long[] quiet = {0};
        while (quiet[0] < QUIET_MS) {
            final Intent[] next = new Intent[1];
            // The condition holds when an activity starts or once quiet reaches QUIET_MS. So each
            // wait ends either with a screen to open or with the loop's exit.
            AppDriver.waitUntil(50, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                    || (quiet[0] += 50) >= QUIET_MS);
            if (next[0] != null) {
                screen = open(next[0]);
                quiet[0] = 0;
            }
        }

        File png = new File("target/start-screen.png");
        View decor = screen.getWindow().getDecorView();
        // The bitmap takes the size Robolectric laid the decor view out with, so the picture
        // matches that screen.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app arrived at " + screen.getClass().getSimpleName()
                + "; its picture is " + png.getAbsolutePath());
        server.stop();
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so any activity the app starts can be
        // opened. setup then runs it through create, start and resume before it is returned.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Opened " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
